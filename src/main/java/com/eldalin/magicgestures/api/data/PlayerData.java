/*
 * Per-player state: favourite gestures, an optional HUD entity, a saved inventory and the wardrobe
 * session. Favourites are loaded from and saved to a comma-separated list of gesture ids. Joining
 * a wardrobe creates the wardrobe entity, then after a delay teleports the player, spawns the
 * entity, starts the wardrobe gesture and stores and clears the inventory; leaving reverses this,
 * with loadItems() putting each saved slot back. The flags successJoinWardrobe and
 * lastTimeOfWardrobe mark the windows while those delayed steps are pending.
 */
package com.eldalin.magicgestures.api.data;

import com.eldalin.magicgestures.MagicGestures;
import com.eldalin.magicgestures.libs.playeranimator.api.nms.IEntityHud;
import com.eldalin.magicgestures.libs.playeranimator.api.nms.IEntityWardrobe;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerData {
    private final Player player;
    private final UUID uniqueId;
    /**
     * Insertion-ordered, so favoriteGesturesToString() writes ids in the order the keys were first
     * added, not sorted by index.
     */
    private final Map<Integer, Gesture> favoriteGestures;
    private Wardrobe wardrobe;
    private IEntityWardrobe entityWardrobe;
    private IEntityHud entityHud;
    private boolean show;
    private boolean changeDefaultGesture;
    private boolean lastTimeOfWardrobe;
    private boolean acceptTeleport;
    private boolean successJoinWardrobe;
    /**
     * Maps each slot index to a copy of the stack saved on joining the wardrobe; empty slots are
     * stored as null so that loadItems() clears them too.
     */
    private final Map<Integer, ItemStack> inventory;

    public PlayerData(Player player) {
        this(player, null);
    }

    public PlayerData(Player player, IEntityHud entityHud){
        this.player = player;
        this.uniqueId = player.getUniqueId();
        this.entityHud = entityHud;
        this.favoriteGestures = new LinkedHashMap<>();
        this.wardrobe = null;
        this.entityWardrobe = null;
        this.inventory = new HashMap<>();
    }

    public IEntityHud getEntityHud() {
        return entityHud;
    }

    public Player getPlayer() {
        return player;
    }

    public Map<Integer, Gesture> getFavoriteGestures() {
        return favoriteGestures;
    }

    /**
     * A gesture the player lacks permission for is dropped silently; an existing entry at the same
     * index is replaced.
     */
    public void addFavoriteGesture(int index, Gesture gesture){
        if(!gesture.hasPermission(this.player))
            return;
        getFavoriteGestures().put(index, gesture);
    }

    /**
     * Skipped ids leave no gaps: for "a,x,b" where x is unknown, a goes to index 0 and b to index
     * 1. Entries are put into the existing map without clearing it, so earlier entries at the same
     * indices are overwritten.
     */
    public void loadFavoriteGestures(MagicGestures plugin, String table){
        if(plugin.getGesturesLoader() == null)
            return;
        String[] favorites = table.split(",");
        int i = 0;
        for (String favorite : favorites) {
            Gesture gesture = plugin.getGesturesLoader().getGesture(favorite);
            if (gesture == null || !gesture.hasPermission(this.player))
                continue;
            this.favoriteGestures.put(i, gesture);
            i++;
        }
    }
    /**
     * A separator follows every id but the last: with three favourites, counts 0 and 1 are below
     * max - 1 = 2, giving "a,b,c"; an empty map gives an empty string.
     */
    public String favoriteGesturesToString(){
        StringBuilder stringBuilder = new StringBuilder();
        int count = 0;
        int max = getFavoriteGestures().size();
        for (Gesture gesture : getFavoriteGestures().values()) {
            stringBuilder.append(gesture.getId());
            if(count < max - 1)
                stringBuilder.append(",");
            count++;
        }
        return stringBuilder.toString();
    }

    /**
     * Any current HUD is despawned first, so this method never leaves two HUD entities for one
     * player.
     */
    public void createHud(){
        MagicGestures plugin = MagicGestures.getInstance();
        if(this.entityHud != null){
            hideHud();
        }
        this.entityHud = plugin.getPlayerAnimator().getNms().getEntityHud(this.player);
    }

    public void showHud(){
        if(this.entityHud == null)
            createHud();
        this.entityHud.spawn();
        this.show = true;
    }

    /**
     * show is cleared even when there is no HUD; isShow() needs both a HUD and the flag.
     */
    public void hideHud(){
        this.show = false;
        if(this.entityHud == null)
            return;
        this.entityHud.despawn();
        this.entityHud = null;
    }

    /**
     * Joining while already in a wardrobe, missing join or exit titles, or an active gesture all
     * abort. After 12 ticks, on the main thread, the teleport is queued, the wardrobe entity spawns,
     * the inventory is saved and cleared, and only then is successJoinWardrobe set.
     */
    public void joinInWardrobe(Wardrobe wardrobe){
        if(isInWardrobe()) return;
        MagicGestures plugin = MagicGestures.getInstance();
        if(plugin.getWardrobeLoader().getJoinTitle() == null || plugin.getWardrobeLoader().getExitTitle() == null){
            plugin.getLogger().warning("There is no 'wardrobe.join' or 'wardrobe.exit' path in the messages.yml file!");
            return;
        }
        if(plugin.getPlayerDataLoader().hasPlayerGesture(this.player))
            return;
        this.entityWardrobe = plugin.getPlayerAnimator().getNms().getEntityWardrobe(this.player, wardrobe.getPlayerPosition(), plugin.getWardrobeLoader().getJoinTitle(), plugin.getWardrobeLoader().getExitTitle());
        // The wardrobe is set before the delay, so isInWardrobe() is already true and a second
        // join is refused, while successJoinWardrobe stays false and leaveOutWardrobe() refuses
        // until the delayed task finishes.
        setWardrobe(wardrobe);
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                // acceptTeleport is raised before the teleport is queued and is not cleared here.
                acceptTeleport = true;
                plugin.getServer().getScheduler().runTask(plugin, () -> this.player.teleport(wardrobe.getNpcPosition()));
                this.entityWardrobe.spawn();
                plugin.getPlayerDataLoader().getWardrobeGesture(this);
                saveItems();
                successJoinWardrobe = true;
        }, 12L);
    }

    public void leaveOutWardrobe(){
        // Both checks are needed: during the join delay the wardrobe is set but the join has not
        // completed.
        if(!successJoinWardrobe) return;
        if(!isInWardrobe()) return;
        lastTimeOfWardrobe = true;
        MagicGestures plugin = MagicGestures.getInstance();
        Location location = this.wardrobe.getExitPosition();
        // Clearing the wardrobe at once makes isInWardrobe() false for the 17-tick wait, while
        // lastTimeOfWardrobe stays true until the delayed task has restored the player.
        this.wardrobe = null;
        changeDefaultGesture = false;
        entityWardrobe.sendExitTitle();
        successJoinWardrobe = false;
        //change to main thread
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            PlayerCustomModel playerCustomModel = plugin.getPlayerDataLoader().getPlayerGesture(this.player);
            if (playerCustomModel != null)
                playerCustomModel.instantDestroy();
            this.entityWardrobe.despawn();
            this.entityWardrobe = null;
            this.player.teleport(location);
            loadItems();
            lastTimeOfWardrobe = false;
        }, 17L);
    }

    /**
     * Removes the wardrobe entity (game mode and camera back), teleports and restores items
     * immediately, without the exit title.
     */
    public void leaveOutWardrobeFast(){
        if(!isInWardrobe())
            return;
        Location location = this.wardrobe.getExitPosition();
        this.wardrobe = null;
        // The wardrobe's gesture would refuse the teleport (TeleportListener).
        PlayerCustomModel playerCustomModel = MagicGestures.getInstance().getPlayerDataLoader().getPlayerGesture(this.player);
        if (playerCustomModel != null)
            playerCustomModel.instantDestroy();
        this.entityWardrobe.despawn();
        this.player.teleport(location);
        loadItems();
    }

    private void saveItems(){
        // Every slot up to the inventory size is recorded, with clones of real stacks, before the
        // inventory is cleared.
        for (int i = 0; i < this.player.getInventory().getSize(); i++){
            ItemStack itemStack = this.player.getInventory().getItem(i);
            if(itemStack == null){
                this.inventory.put(i, null);
                continue;
            }
            if(itemStack.getType().isAir()){
                this.inventory.put(i, null);
                continue;
            }
            this.inventory.put(i, itemStack.clone());
        }
        this.player.getInventory().clear();
    }

    /**
     * The map is emptied afterwards, so a second call without a new save changes nothing.
     */
    public void loadItems(){
        for(Map.Entry<Integer, ItemStack> inv : this.inventory.entrySet()){
            this.player.getInventory().setItem(inv.getKey(), inv.getValue());
        }
        this.inventory.clear();
    }

    public Wardrobe getWardrobe() {
        return wardrobe;
    }

    private void setWardrobe(Wardrobe wardrobe) {
        this.wardrobe = wardrobe;
    }

    public boolean isInWardrobe() {
        return this.wardrobe != null;
    }

    public boolean isChangeDefaultGesture() {
        return changeDefaultGesture;
    }

    public boolean isShow() {
        return entityHud != null && show;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public boolean isLastTimeOfWardrobe() {
        return lastTimeOfWardrobe;
    }

    public boolean isAcceptTeleport() {
        return acceptTeleport;
    }

    public void setAcceptTeleport(boolean acceptTeleport) {
        this.acceptTeleport = acceptTeleport;
    }
}
