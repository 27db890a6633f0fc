/*
 * Gives one player a client-side third-person view during a gesture: a separate player entity, the
 * viewer, carries the player's camera while the player rides a hidden donkey from MountedImpl.
 * setPlayerModel must come first, since it supplies the model and creates the mount that spawn
 * uses. spawn builds both entities and sends the player packets that move the camera onto the
 * viewer, while other watchers get the real player destroyed and the donkey spawned. Each run call
 * moves the viewer to a point behind the player, and despawn reverses the setup for everyone. All
 * packets go out through sendPackets.
 */
package com.eldalin.magicgestures.nms.v1_19_R1_2.entity;

import com.eldalin.magicgestures.MagicGestures;
import com.eldalin.magicgestures.api.data.PlayerCustomModel;
import com.eldalin.magicgestures.libs.playeranimator.api.PlayerAnimatorPlugin;
import com.eldalin.magicgestures.libs.playeranimator.api.model.player.Hand;
import com.eldalin.magicgestures.libs.playeranimator.api.model.player.PlayerModel;
import com.eldalin.magicgestures.libs.playeranimator.api.nms.Viewer;
import com.mojang.authlib.GameProfile;
import com.mojang.datafixers.util.Pair;

import io.netty.channel.Channel;
import io.netty.channel.ChannelPipeline;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutCamera;
import net.minecraft.network.protocol.game.PacketPlayOutEntity;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;
import net.minecraft.network.protocol.game.PacketPlayOutEntityEquipment;
import net.minecraft.network.protocol.game.PacketPlayOutEntityHeadRotation;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutEntityTeleport;
import net.minecraft.network.protocol.game.PacketPlayOutMount;
import net.minecraft.network.protocol.game.PacketPlayOutNamedEntitySpawn;
import net.minecraft.network.protocol.game.PacketPlayOutPlayerInfo;
import net.minecraft.network.protocol.game.PacketPlayOutSetSlot;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.network.protocol.game.PacketPlayOutWindowItems;
import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.EntityPlayer;
import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.EnumGamemode;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_19_R1.CraftServer;
import org.bukkit.craftbukkit.v1_19_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_19_R1.inventory.CraftItemStack;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class ViewerImpl implements Viewer {
    /**
     * Present only from spawn until despawn; run and despawn return early while it is null.
     */
    private EntityPlayer viewer;
    /**
     * Replaced by a new MountedImpl on every setPlayerModel call.
     */
    private MountedImpl mounted;
    /**
     * Scratch list shared by the two item-change methods: they clear it first and pass a copy to
     * the packet, so the next clear cannot alter a packet already built.
     */
    private final List<Pair<EnumItemSlot, net.minecraft.world.item.ItemStack>> equipments = new ArrayList<>();

    private final Player player;
    private PlayerCustomModel playerModel;
    /**
     * Player invisibility as it was before spawn; despawn passes it to entityPlayer.j where spawn
     * passed true.
     */
    private boolean invisible;

    public ViewerImpl(Player player){
        this.player = player;
    }

    @Override
    public void setPlayerModel(PlayerModel playerModel) {
        // The model must be a PlayerCustomModel, otherwise this cast throws; its gesture's
        // isCanMove goes to the new mount.
        this.playerModel = (PlayerCustomModel) playerModel;
        this.mounted = new MountedImpl(this.playerModel.getGesture().isCanMove());
    }

    @Override
    public void spawn() {
        // Needs setPlayerModel first, because mounted is dereferenced below; after despawn the
        // viewer is null again, so a later spawn goes ahead.
        if(viewer != null && mounted != null) return;
        Location location = player.getLocation();
        MinecraftServer server = ((CraftServer) Bukkit.getServer()).getServer();
        WorldServer world = ((CraftWorld) player.getWorld()).getHandle();
        // A random UUID keeps the viewer a separate entity from the real player.
        GameProfile gameProfile = new GameProfile(UUID.randomUUID(), "");
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        viewer = new EntityPlayer(server, world, gameProfile, null);
        viewer.b(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        viewer.m(true);
        viewerSpectator();
        viewer.j(true);
        // The donkey is created and the player seated on it before any packet is built, since the
        // spawn and metadata packets read mounted.getMounted().
        mounted.createMounted(location);
        mounted.Tamed(player);
        DataWatcher playerData = entityPlayer.ai();
        // entity flags: invisible bit
        invisible = player.isInvisible();
        entityPlayer.j(true);
        PacketPlayOutSpawnEntity mountedSpawn = new PacketPlayOutSpawnEntity(mounted.getMounted());
        PacketPlayOutEntityMetadata mountedMetadata = new PacketPlayOutEntityMetadata(mounted.getMounted().ae(), mounted.getMounted().ai(), true);
        PacketPlayOutPlayerInfo viewerSpawn = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.a, viewer);
        PacketPlayOutNamedEntitySpawn viewerNamed = new PacketPlayOutNamedEntitySpawn(viewer);
        PacketPlayOutPlayerInfo viewerDisplay = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.b, viewer);
        PacketPlayOutEntityMetadata viewerMetadata = new PacketPlayOutEntityMetadata(viewer.ae(), viewer.ai(), true);
        PacketPlayOutEntityMetadata playerMetadata = new PacketPlayOutEntityMetadata(entityPlayer.ae(), playerData, true);
        PacketPlayOutCamera viewerCam = new PacketPlayOutCamera(viewer);
        PacketPlayOutEntityDestroy playerDestroy = new PacketPlayOutEntityDestroy(entityPlayer.ae());
        // The camera packet names the viewer's entity id, so it is written after the info and
        // spawn packets that make that entity known to the client.
        sendPackets(player, Arrays.asList(playerMetadata, mountedSpawn, mountedMetadata, viewerSpawn, viewerNamed, viewerDisplay, viewerMetadata, viewerCam));
        // Other watchers never get the viewer: they see the real player destroyed and the donkey
        // spawned; the player's own entry is skipped.
        for(Player p : playerModel.getSeenBy()){
            if(p.getUniqueId() == player.getUniqueId()) continue;
            sendPackets(p, Arrays.asList(playerDestroy, playerMetadata, mountedSpawn, mountedMetadata));
        }
        // Hotbar slots are blanked on the client only, then the viewer gets the current hand
        // items, with -1 selecting the hands rather than an inventory slot.
        clearItemsInHotBar();
        changeItemInHandsOfViewer(Hand.ALL, -1);
    }

    @Override
    public void despawn(Player player) {
        // Uses this.player's entity but sends to the given player, restoring the real player and
        // removing the donkey for that watcher alone.
        EntityPlayer entityPlayer = ((CraftPlayer) this.player).getHandle();
        PacketPlayOutNamedEntitySpawn playerSpawn = new PacketPlayOutNamedEntitySpawn(entityPlayer);
        PacketPlayOutEntityDestroy mountedDestroy = new PacketPlayOutEntityDestroy(mounted.getMounted().ae());
        PacketPlayOutEntityMetadata playerMetadata = new PacketPlayOutEntityMetadata(entityPlayer.ae(), entityPlayer.ai(), true);
        sendPackets(player, List.of(mountedDestroy, playerSpawn, playerMetadata));
    }

    @Override
    public void despawn() {
        if(viewer == null) return;
        MagicGestures plugin = MagicGestures.getInstance();
        Location location = player.getLocation();
        // The teleport goes 0.1 above the current spot and faces the model's base yaw and pitch;
        // it is scheduled as a task rather than made inline.
        location.add(0, 0.1, 0);
        location.setYaw(playerModel.getBaseYaw());
        location.setPitch(playerModel.getBasePitch());
        plugin.getServer().getScheduler().runTask(plugin, () -> player.teleport(location));
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        DataWatcher playerData = entityPlayer.ai();
        entityPlayer.j(invisible);
        // One destroy packet carries both the donkey and viewer ids.
        PacketPlayOutEntityDestroy remove = new PacketPlayOutEntityDestroy(mounted.getMounted().ae(), viewer.ae());
        PacketPlayOutEntityMetadata playerMetadata = new PacketPlayOutEntityMetadata(entityPlayer.ae(), playerData, true);
        PacketPlayOutCamera returnCamera = new PacketPlayOutCamera(entityPlayer);
        PacketPlayOutMount mount = new PacketPlayOutMount(mounted.getMounted());
        PacketPlayOutPlayerInfo viewerOffTab = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.e, viewer);
        // Resends the whole container, refilling the hotbar slots that clearItemsInHotBar blanked
        // on the client.
        PacketPlayOutWindowItems updateContainer = new PacketPlayOutWindowItems(entityPlayer.bU.j, entityPlayer.bU.j(), entityPlayer.bU.c(), net.minecraft.world.item.ItemStack.b);
        PacketPlayOutNamedEntitySpawn playerSpawn = new PacketPlayOutNamedEntitySpawn(entityPlayer);
        sendPackets(player, Arrays.asList(viewerOffTab, returnCamera, mount, remove, playerMetadata, updateContainer));
        for(Player p : playerModel.getSeenBy()){
            if(p.getUniqueId() == player.getUniqueId()) continue;
            // Watchers receive the destroy, the mount packet, a new spawn of the real player, its
            // metadata and the six equipment slots from getBackEquipment, so the respawned player
            // shows its items again.
            sendPackets(p, List.of(remove, mount, playerSpawn, playerMetadata, getBackEquipment()));
        }
        // The donkey is removed through the scheduler; clearing viewer makes later run and despawn
        // calls return early, while mounted is kept.
        mounted.removeMounted();
        viewer = null;
    }

    @Override
    public void run() {
        if(viewer == null) return;
        Location loc = player.getLocation().clone();
        // loc.add changes loc itself, so loc and front are one object, 3.5 blocks behind the look
        // direction: facing yaw 0, pitch 0 the direction is (0, 0, 1), so a player at z = 10 puts
        // the viewer at z = 6.5.
        Vector direction = loc.getDirection().multiply(-3.5);
        Location front = loc.add(direction);
        viewer.b(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
        // Angles become bytes as degrees × 256 / 360: yaw 90 gives 64, and yaw 270 gives 192,
        // which the byte cast turns into -64.
        PacketPlayOutEntityHeadRotation viewerHeadRotation = new PacketPlayOutEntityHeadRotation(viewer, (byte) ((int) (front.getYaw() * 256.0F / 360.0F)));
        PacketPlayOutEntity.PacketPlayOutEntityLook viewerLook = new PacketPlayOutEntity.PacketPlayOutEntityLook(viewer.ae(), (byte) ((int) (front.getYaw() * 256.0F / 360.0F)), (byte) ((int) (front.getPitch() * 256.0F / 360.0F)), true);
        PacketPlayOutEntityTeleport viewerTeleport = new PacketPlayOutEntityTeleport(viewer);
        sendPackets(player, Arrays.asList(viewerHeadRotation, viewerLook, viewerTeleport));
    }

    private void sendPackets(Player player, List<Packet<?>> packets){
        // Packets to a player with no registered channel are dropped silently; otherwise all are
        // written and sent with a single flush.
        Channel channel = ((CraftPlayer) player).getHandle().b.a().m;
        if (channel == null) return;
        if(!channel.isRegistered()) return;
        ChannelPipeline pipeline = channel.pipeline();
        for (Packet<?> packet : packets) {
            pipeline.write(packet);
        }
        pipeline.flush();
    }

    public Entity getViewer() {
        return viewer.getBukkitEntity();
    }

    @Override
    public MountedImpl getMounted() {
        return mounted;
    }

    @Override
    public void rotateMounted(boolean rotation) {
        // Only records the flag on the model; nothing is sent here.
        playerModel.setRotate(rotation);
    }

    @Override
    public void moveMounted() {
        if(mounted == null) return;
        // Horizontal speed follows the player's facing while the donkey keeps its own vertical
        // velocity: with speed 0.5 and pitch 45 the normalized direction's horizontal part is
        // 0.707, giving 0.354 before setY replaces the vertical part.
        double speed = playerModel.getGesture().getMoveSpeed();
        double gravity = 0.08;
        Location playerLoc = player.getLocation().clone();
        Vector direction = playerLoc.getDirection().normalize().multiply(speed);
        Vector velocity = direction.setY(mounted.getMountedBukkit().getVelocity().getY());
        mounted.getMountedBukkit().setVelocity(velocity);
    }

    /**
     * Head rotation and look packets that turn the real player's entity to the model's base yaw
     * and pitch.
     */
    private Packet<?>[] getHeadRotation(){
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        PacketPlayOutEntityHeadRotation rotation = new PacketPlayOutEntityHeadRotation(entityPlayer, (byte) ((int) (playerModel.getBaseYaw() * 256.0F / 360.0F)));
        PacketPlayOutEntity.PacketPlayOutEntityLook look = new PacketPlayOutEntity.PacketPlayOutEntityLook(entityPlayer.ae(), (byte) ((int) (playerModel.getBaseYaw() * 256.0F / 360.0F)), (byte) ((int) (playerModel.getBasePitch() * 256.0F / 360.0F)), true);
        return new Packet<?>[]{rotation, look};
    }

    /**
     * Copies the player's main hand, off hand and four armor items into one equipment packet for
     * the real player's entity id.
     */
    private PacketPlayOutEntityEquipment getBackEquipment(){
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        List<Pair<EnumItemSlot, net.minecraft.world.item.ItemStack>> slots = new ArrayList<>();
        slots.add(Pair.of(EnumItemSlot.a, CraftItemStack.asNMSCopy(player.getEquipment().getItemInMainHand())));
        slots.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(player.getEquipment().getItemInOffHand())));
        slots.add(Pair.of(EnumItemSlot.c, CraftItemStack.asNMSCopy(player.getEquipment().getBoots())));
        slots.add(Pair.of(EnumItemSlot.d, CraftItemStack.asNMSCopy(player.getEquipment().getLeggings())));
        slots.add(Pair.of(EnumItemSlot.e, CraftItemStack.asNMSCopy(player.getEquipment().getChestplate())));
        slots.add(Pair.of(EnumItemSlot.f, CraftItemStack.asNMSCopy(player.getEquipment().getHelmet())));
        return new PacketPlayOutEntityEquipment(entityPlayer.ae(), slots);
    }

    /**
     * One blank SetSlot packet per given index; with no indices only an empty flush is sent.
     */
    public void clearItemInHotBar(int ...slots){
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        List<Packet<?>> packets = new ArrayList<>();
        for(int slot : slots){
            packets.add(new PacketPlayOutSetSlot(entityPlayer.bU.j, entityPlayer.bU.k(), slot, net.minecraft.world.item.ItemStack.b));
        }
        sendPackets(player, packets);
    }

    public void clearItemsInHotBar(){
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        List<Packet<?>> packets = new ArrayList<>();
        // Fourteen blank SetSlot packets in all: indices 36 through 45, then 5 through 8.
        for(int i = 36; i < 46; i++){
            PacketPlayOutSetSlot packet = new PacketPlayOutSetSlot(entityPlayer.bU.j, -10, i, net.minecraft.world.item.ItemStack.b);
            packets.add(packet);
        }
        for(int i = 0; i < 4; i++) {
            PacketPlayOutSetSlot packet = new PacketPlayOutSetSlot(entityPlayer.bU.j, -10, i + 5, net.minecraft.world.item.ItemStack.b);
            packets.add(packet);
        }
        sendPackets(player, packets);
    }

    /**
     * When the cosmetic API is present and reports an off-hand cosmetic, the viewer's off hand
     * shows that cosmetic instead of the player's item; unlike changeItemInHand, the model is not
     * updated.
     */
    public void changeItemInHandsOfViewer(Hand hand, int slot){
        equipments.clear();
        switch (hand){
            case ALL:
                equipments.add(Pair.of(EnumItemSlot.a, CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInMainHand() : player.getInventory().getItem(slot))));
                if(PlayerAnimatorPlugin.CosmeticAPI != null && PlayerAnimatorPlugin.CosmeticAPI.hasOffHandCosmetic(player)){
                    equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(PlayerAnimatorPlugin.CosmeticAPI.getOffHandToGesture(player))));
                }else
                    equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInOffHand() : player.getInventory().getItem(slot))));
                break;
            case MAIN_HAND:
                equipments.add(Pair.of(EnumItemSlot.a, CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInMainHand() : player.getInventory().getItem(slot))));
                break;
            case OFF_HAND:
                if(PlayerAnimatorPlugin.CosmeticAPI != null && PlayerAnimatorPlugin.CosmeticAPI.hasOffHandCosmetic(player)){
                    equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(PlayerAnimatorPlugin.CosmeticAPI.getOffHandToGesture(player))));
                }else
                    equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInOffHand() : player.getInventory().getItem(slot))));
                break;
        }
        // viewer.ae() needs spawn to have run, since viewer is null before it.
        PacketPlayOutEntityEquipment itemInHand = new PacketPlayOutEntityEquipment(viewer.ae(), new ArrayList<>(equipments));
        sendPackets(player, List.of(itemInHand));
    }

    @Override
    public void changeItemInHand(Hand hand, int slot) {
        // When an off-hand cosmetic exists, ALL leaves the off hand untouched and OFF_HAND returns
        // before sending anything or updating the model.
        equipments.clear();
        switch (hand){
            case ALL:
                equipments.add(Pair.of(EnumItemSlot.a, CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInMainHand() : player.getInventory().getItem(slot))));
                if(PlayerAnimatorPlugin.CosmeticAPI == null || !PlayerAnimatorPlugin.CosmeticAPI.hasOffHandCosmetic(player))
                    equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInOffHand() : player.getInventory().getItem(slot))));
                break;
            case MAIN_HAND:
                equipments.add(Pair.of(EnumItemSlot.a, CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInMainHand() : player.getInventory().getItem(slot))));
                break;
            case OFF_HAND:
                if(PlayerAnimatorPlugin.CosmeticAPI != null && PlayerAnimatorPlugin.CosmeticAPI.hasOffHandCosmetic(player)){
                    return;
                }else
                    equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInOffHand() : player.getInventory().getItem(slot))));
                break;
        }
        PacketPlayOutEntityEquipment itemInHand = new PacketPlayOutEntityEquipment(viewer.ae(), new ArrayList<>(equipments));
        sendPackets(player, List.of(itemInHand));
        // The model is updated only after the packet is sent.
        playerModel.changeItem(hand, slot);
    }

    public void viewerSpectator() {
        try {
            // The field is looked up by name on viewer.d's runtime class; a missing or
            // inaccessible field only prints a stack trace, and spawn carries on.
            Field gameState = viewer.d.getClass().getDeclaredField("b");
            gameState.setAccessible(true);
            gameState.set(viewer.d, EnumGamemode.d);
        } catch (IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
        }
    }
}
