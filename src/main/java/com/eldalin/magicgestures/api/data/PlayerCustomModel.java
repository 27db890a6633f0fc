/*
 * A player model built from a PlayerData's player that plays one gesture through start, idle and
 * end animations, with the same flag-driven stop and gesture-change handling as the entity model.
 * An optional Viewer is bound to the model, spawned and despawned with it and run on updates;
 * without a viewer the model is shown only to its own player. despawn() fires a
 * GestureStopAnimationEvent and unregisters the gesture from the player data loader. Wardrobe
 * state in PlayerData changes how gestures are restarted.
 */
package com.eldalin.magicgestures.api.data;

import com.eldalin.magicgestures.MagicGestures;
import com.eldalin.magicgestures.events.GestureStopAnimationEvent;
import com.eldalin.magicgestures.libs.playeranimator.api.animation.animation.LoopMode;
import com.eldalin.magicgestures.libs.playeranimator.api.model.player.ClassicLimbType;
import com.eldalin.magicgestures.libs.playeranimator.api.model.player.PlayerModel;
import com.eldalin.magicgestures.libs.playeranimator.api.nms.Viewer;
import com.eldalin.magicgestures.libs.playeranimator.api.texture.TextureWrapper;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerCustomModel extends PlayerModel {
    private Player player;
    private Viewer viewer;
    private boolean destroy;
    private Gesture gesture;
    private boolean idle;
    private boolean end;
    private boolean onlyPlayer;
    private Set<Player> one;
    private Gesture nextGesture;
    private boolean changeGesture;
    private PlayerData playerData;
    private boolean instaDestroy;
    private boolean shift;
    /**
     * Pitch of the player at construction, kept so the starting view angle is available later.
     */
    public float basePitch;
    public PlayerCustomModel(PlayerData playerData, Gesture gesture, Viewer viewer) {
        super(playerData.getPlayer());
        this.playerData = playerData;
        this.player = playerData.getPlayer();
        this.gesture = gesture;
        this.idle = false;
        this.end = false;
        this.destroy = false;
        this.basePitch = this.player.getLocation().getPitch();
        // The viewer is given this model before anything spawns; with no viewer, getSeenBy() is
        // narrowed to a set holding only the player.
        if(viewer != null) {
            this.viewer = viewer;
            viewer.setPlayerModel(this);
        }else{
            onlyPlayer = true;
            one = new HashSet<>();
            one.add(player);
        }
    }

    /**
     * These three constructors set only the superclass state; playerData, gesture, player and
     * viewer stay null.
     */
    public PlayerCustomModel(Entity base, String url, boolean isSlim) {
        super(base, url, isSlim);
    }

    public PlayerCustomModel(Entity base, TextureWrapper tex) {
        super(base, tex);
    }

    public PlayerCustomModel(Entity base, Player player) {
        super(base, player);
    }

    @Override
    public void spawn() {
        if(this.viewer != null)
            this.viewer.spawn();
        super.spawn();
    }

    @Override
    public void spawn(Player player) {
        super.spawn(player);
    }

    @Override
    public void despawn() {
        MagicGestures plugin = MagicGestures.getInstance();
        // The stop event is dispatched from an asynchronous scheduler task, so listeners run off
        // the main thread rather than inside this call.
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () ->plugin.getServer().getPluginManager()
                .callEvent(new GestureStopAnimationEvent(this.playerData, this.gesture)));
        if(this.viewer != null)
            this.viewer.despawn();
        super.despawn();
        plugin.getPlayerDataLoader().removePlayerGesture(this.player);
    }

    /**
     * Same order of checks as the entity model, with two additions: the viewer runs on every tick
     * that does not switch to idle, and a pending change on the gesture with id default applies at
     * once while the player is in the wardrobe, without waiting for the animation to finish.
     */
    @Override
    protected boolean update(boolean updateTime){
        if (this.instaDestroy) return false;
        boolean active = super.update(updateTime);

        if(!active && !this.idle && this.gesture.getAnimationIdle() != null){
            playIdleAnimation();
            return true;
        }

        if(this.viewer != null)
            this.viewer.run();

        if(this.changeGesture){
            if(this.gesture.getId().equals("default") && this.playerData.isInWardrobe()) {
                calculateChangeGesture();
                return true;
            }
            if(this.end && finishAnimation()){
                calculateChangeGesture();
            }
            if(this.destroy && finishAnimation()){
                calculateChangeGesture();
            }
            return true;
        }
        if(this.end){
            if(!finishAnimation()) return true;
            playEndAnimation();
            return true;
        }
        if(this.destroy){
            return !finishAnimation();
        }
        return active;
    }

    @Override
    protected ItemStack getLimbItem(ClassicLimbType type) {
        return this.gesture.getItem(type);
    }

    public Set<Player> getSeenBy() {
        if(this.onlyPlayer)
            return this.one;
        return super.getSeenBy();
    }

    /**
     * When the gesture has no start animation and the player is in the wardrobe, an idle animation
     * that plays once queues changeGestureAnimation(null); after it finishes,
     * calculateChangeGesture keeps the same gesture and restarts it, so a one-shot gesture repeats
     * while the player stays in the wardrobe.
     */
    public void playAnimation(){
        if(this.gesture.getAnimationStart() != null){
            playAnimation(this.gesture.getAnimationStart());
        }else{
            playAnimation(this.gesture.getAnimationIdle());
            this.idle = true;
            if(this.playerData.isInWardrobe() && getAnimationProperty().getAnimation().getLoopMode() == LoopMode.ONCE) changeGestureAnimation(null);
        }
    }

    public void nextAnimation(){
        if(this.gesture.getAnimationStart() != null){
            nextAnimation(this.gesture.getAnimationStart());
        }else{
            nextAnimation(this.gesture.getAnimationIdle());
            this.idle = true;
            if(this.playerData.isInWardrobe() && getAnimationProperty().getAnimation().getLoopMode() == LoopMode.ONCE) changeGestureAnimation(null);
        }
    }

    public void playIdleAnimation(){
        nextAnimation(this.gesture.getAnimationIdle());
        this.idle = true;
    }

    public void playEndAnimation(){
        nextAnimation(this.gesture.getAnimationEnd());
        this.end = false;
    }

    /**
     * Only records the change; update() applies it once the current animation has finished, or at
     * once for the default gesture in the wardrobe.
     */
    public void changeGestureAnimation(Gesture gesture){
        this.changeGesture = true;
        this.nextGesture = gesture;
        // After a shift destroy() is ignored, so the change waits for the current animation here.
        if(this.shift) destroyWithoutEndAnimation(); else destroy();
    }

    /**
     * A null nextGesture keeps the current gesture; every flag is reset before the restart so the
     * gesture begins again from its start or idle animation.
     */
    private void calculateChangeGesture(){
        if(this.nextGesture != null) this.gesture = this.nextGesture;
        this.nextGesture = null;
        this.changeGesture = false;
        this.idle = false;
        this.destroy = false;
        this.end = false;
        this.shift = false;
        nextAnimation();
    }

    @Override
    public void despawn(Player player) {
        if(this.viewer != null)
            this.viewer.despawn(player);
        super.despawn(player);
    }

    public void shifting(){
        this.shift = true;
    }

    public void destroy(){
        if(this.shift) return;
        if(this.destroy) return;
        if(this.end) return;
        if(this.gesture.getAnimationEnd() != null){
            this.end = true;
            return;
        }
        this.destroy = true;
    }

    /**
     * Besides making the next update() return false, this removes the viewer's fast-mounted entity
     * right away.
     */
    public void instantDestroy(){
        this.instaDestroy = true;
        this.destroy = true;
        if(this.viewer != null)
            this.viewer.getMounted().removeFastMounted();
    }

    public boolean isDestroy() {
        return destroy;
    }

    public void destroyWithoutEndAnimation(){
        this.destroy = true;
    }

    public Gesture getGesture() {
        return gesture;
    }

    public Viewer getViewer() {
        return viewer;
    }

    public void setRotate(boolean rotate) {
        this.rotate = rotate;
    }

    public boolean isRotate() {
        return rotate;
    }

    public void toggleRotate(){
        this.rotate = !this.rotate;
    }

    public PlayerData getPlayerData() {
        return playerData;
    }

    public float getBasePitch() {
        return basePitch;
    }
}
