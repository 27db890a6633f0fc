/*
 * Gives a player a camera view from a fake player entity during a gesture, using raw packets.
 * spawn creates the viewer entity and a mount from MountedImpl, sends their spawn packets, and
 * moves the owner's camera to the viewer; on the other clients in the model's seen-by list it
 * destroys the owner's entity. run keeps the viewer 3.5 blocks behind the owner's look direction,
 * and moveMounted pushes the mount. despawn undoes this with packets to the owner and to the other
 * players, and schedules a teleport. setPlayerModel must be called first, because spawn, despawn
 * and the item methods read playerModel and mounted.
 */
package com.eldalin.magicgestures.nms.v1_17_1_R1.entity;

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
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntityLiving;
import net.minecraft.network.protocol.game.PacketPlayOutWindowItems;
import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.EntityPlayer;
import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.level.EnumGamemode;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_17_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_17_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_17_R1.inventory.CraftItemStack;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class ViewerImpl implements Viewer {
    /**
     * The fake player the camera is attached to; null means nothing is spawned, and run and
     * despawn return early on null.
     */
    private EntityPlayer viewer;
    /**
     * Replaced by each setPlayerModel call; despawn removes its entity but keeps the object, so a
     * later spawn calls createMounted on the same instance.
     */
    private MountedImpl mounted;
    /**
     * Shared buffer for the item-in-hand methods, cleared at the start of each call, so its
     * contents only describe the latest call.
     */
    private final List<Pair<EnumItemSlot, net.minecraft.world.item.ItemStack>> equipments = new ArrayList<>();
    private final Player player;
    private PlayerCustomModel playerModel;
    /**
     * The owner's invisibility before spawn, so despawn can restore it instead of forcing it to
     * false.
     */
    private boolean invisible;
    
    public ViewerImpl(Player player){
        this.player = player;
    }

    @Override
    public void setPlayerModel(PlayerModel playerModel){
        // The cast throws ClassCastException for any PlayerModel that is not a PlayerCustomModel.
        this.playerModel = (PlayerCustomModel) playerModel;
        // The mount is built from the gesture's isCanMove flag, so the gesture must be set on the
        // model before this call.
        mounted = new MountedImpl(this.playerModel.getGesture().isCanMove());
    }

    @Override
    public void spawn(){
        // Until setPlayerModel runs, mounted is null, so the guard passes and createMounted below
        // fails; after one setPlayerModel only the viewer null check matters.
        if(viewer != null && mounted != null) return;
        // tell the player to turn into camera
        // spawn a mounted
        Location location = player.getLocation();
        MinecraftServer server = ((org.bukkit.craftbukkit.v1_17_R1.CraftServer) Bukkit.getServer()).getServer();
        WorldServer world = ((CraftWorld) player.getWorld()).getHandle();
        GameProfile gameProfile = new GameProfile(UUID.randomUUID(), "");
        EntityPlayer entityPlayer = ((CraftPlayer)player).getHandle();
        // The viewer gets a random UUID and an empty name, so it never collides with a real player
        // profile.
        viewer = new EntityPlayer(server, world, gameProfile);
        viewer.setLocation(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        viewer.setInvulnerable(true);
        // The reflection in viewerSpectator reads the viewer, so it must run after the viewer is
        // constructed.
        viewerSpectator();
        viewer.setInvisible(true);
        mounted.createMounted(location);
        // Tamed is called only after createMounted, because it acts on the mount that
        // createMounted made.
        mounted.Tamed(player);

        DataWatcher playerData = entityPlayer.getDataWatcher();
        // Only the owner's invisible flag (0x20) is set; despawn puts back the one he had.
        invisible = player.isInvisible();
        // This changes the server-side data watcher, so playerMetadata built below carries the
        // invisible state to every client it is sent to.
        entityPlayer.setInvisible(true);

        PacketPlayOutSpawnEntityLiving mountedSpawn = new PacketPlayOutSpawnEntityLiving(mounted.getMounted());
        PacketPlayOutEntityMetadata mountedMetadata = new PacketPlayOutEntityMetadata(mounted.getMountedBukkit().getEntityId(), mounted.getMounted().getDataWatcher(), true);
        PacketPlayOutPlayerInfo viewerSpawn = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.a, viewer);
        PacketPlayOutNamedEntitySpawn viewerNamed = new PacketPlayOutNamedEntitySpawn(viewer);
        PacketPlayOutPlayerInfo viewerDisplay = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.b, viewer);
        PacketPlayOutEntityMetadata viewerMetadata = new PacketPlayOutEntityMetadata(viewer.getId(), viewer.getDataWatcher(), true);
        PacketPlayOutEntityMetadata playerMetadata = new PacketPlayOutEntityMetadata(entityPlayer.getId(), playerData, true);
        PacketPlayOutCamera viewerCam = new PacketPlayOutCamera(viewer);
        PacketPlayOutEntityDestroy playerDestroy = new PacketPlayOutEntityDestroy(entityPlayer.getId());
        // The owner first gets his own invisible metadata, then the mount, then the viewer's info,
        // spawn, second info and metadata, and the camera last, so the camera packet refers to an
        // entity the client already knows.
        sendPackets(player, Arrays.asList(playerMetadata, mountedSpawn, mountedMetadata, viewerSpawn, viewerNamed, viewerDisplay, viewerMetadata, viewerCam));
        for(Player p : playerModel.getSeenBy()){
            if(p.getUniqueId() == player.getUniqueId()) continue;
            // Other players also get playerDestroy, which removes the owner's entity from their
            // clients until despawn sends a new spawn packet.
            sendPackets(p, Arrays.asList(playerDestroy, playerMetadata, mountedSpawn, mountedMetadata));
        }
        // The hotbar is cleared only on the owner's client through slot packets; the server
        // inventory is untouched, and despawn resends the full container.
        clearItemsInHotBar();
        // Slot -1 means the hands' current items, so the viewer shows what the owner already
        // holds.
        changeItemInHandsOfViewer(Hand.ALL, -1);
    }

    @Override
    public void despawn(Player player) {
        EntityPlayer entityPlayer = ((CraftPlayer)this.player).getHandle();
        PacketPlayOutNamedEntitySpawn playerSpawn = new PacketPlayOutNamedEntitySpawn(entityPlayer);
        PacketPlayOutEntityDestroy mountedDestroy = new PacketPlayOutEntityDestroy(mounted.getMounted().getId());
        PacketPlayOutEntityMetadata playerMetadata = new PacketPlayOutEntityMetadata(entityPlayer.getId(), entityPlayer.getDataWatcher(), true);
        sendPackets(player, List.of(mountedDestroy, playerSpawn, playerMetadata));
    }

    @Override
    public void despawn(){
        if(viewer == null) return;
        MagicGestures plugin = MagicGestures.getInstance();
        Location location = player.getLocation();
        // Raising the spot by 0.1 and setting the model's base yaw and pitch puts the owner back
        // facing the way the gesture started.
        location.add(0D, 0.1D, 0D);
        location.setYaw(playerModel.getBaseYaw());
        location.setPitch(playerModel.getBasePitch());
        // The teleport is queued with runTask and happens on a later main-thread tick, after the
        // packets below have been sent.
        plugin.getServer().getScheduler().runTask(plugin, () ->
            player.teleport(location)
        );
        // put the player in his body
        // delete the viewer
        // delete the mounted
        EntityPlayer entityPlayer = ((CraftPlayer)player).getHandle();
        DataWatcher playerData = entityPlayer.getDataWatcher();
        // The invisible flag goes back to what the owner had before spawn; the other flags stay.
        entityPlayer.setInvisible(invisible);
        //destroy viewer entity
        PacketPlayOutEntityDestroy remove = new PacketPlayOutEntityDestroy(mounted.getMounted().getId(), viewer.getId());
        PacketPlayOutEntityMetadata playerMetadata = new PacketPlayOutEntityMetadata(entityPlayer.getId(), playerData, true);
        PacketPlayOutCamera returnCamera = new PacketPlayOutCamera(entityPlayer);
        PacketPlayOutMount mount = new PacketPlayOutMount(mounted.getMounted());
        PacketPlayOutPlayerInfo viewerOffTab = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.e, viewer);
        PacketPlayOutWindowItems updateContainer = new PacketPlayOutWindowItems(entityPlayer.bV.j, entityPlayer.bV.getStateId(), entityPlayer.bV.c(), net.minecraft.world.item.ItemStack.b);
        PacketPlayOutNamedEntitySpawn playerSpawn = new PacketPlayOutNamedEntitySpawn(entityPlayer);
        // The owner gets the tab-list removal first and then the camera reset, so the view returns
        // to his own entity before the viewer and mount are destroyed. updateContainer resends
        // every container item, undoing clearItemsInHotBar.
        sendPackets(player, Arrays.asList(viewerOffTab, returnCamera, mount, remove, playerMetadata, updateContainer));
        for(Player p : playerModel.getSeenBy()){
            if(p.getUniqueId() == player.getUniqueId()) continue;
            // Other players get the owner's entity spawned again plus his real equipment.
            // getBackEquipment is called inside the loop, so each player gets a freshly built
            // packet.
            sendPackets(p, List.of(remove, mount, playerSpawn, playerMetadata, getBackEquipment()));
        }
        mounted.removeMounted();
        // Clearing viewer makes run and despawn no-ops and lets spawn run again.
        viewer = null;
    }
    @Override
    public void run(){
        if(viewer == null) return;
        // The clone matters because add below changes the object it is called on. front is that
        // same object, so the viewer is placed at the shifted spot.
        Location loc = player.getLocation().clone();
        // The look direction is scaled by -3.5, so the point lies behind the owner. Facing +Z with
        // pitch 0, the direction is (0,0,1), giving (0,0,-3.5), so the viewer stands 3.5 blocks
        // back along Z.
        Vector direction = loc.getDirection().multiply(-3.5D);
        Location front = loc.add(direction);
        viewer.setLocation(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
        // Angles are packed into a byte as degrees*256/360. Yaw 90 gives 64; yaw 180 gives 128,
        // which wraps to -128 as a byte and still means the same heading. add keeps yaw and pitch,
        // so these are the owner's own angles.
        PacketPlayOutEntityHeadRotation viewerHeadRotation = new PacketPlayOutEntityHeadRotation(viewer, (byte) (front.getYaw() * 256.0F / 360.0F));
        PacketPlayOutEntity.PacketPlayOutEntityLook viewerLook = new PacketPlayOutEntity.PacketPlayOutEntityLook(viewer.getId(), (byte) ((front.getYaw()) * 256.0F / 360.0F), (byte) ((front.getPitch()) * 256.0F / 360.0F), true);
        PacketPlayOutEntityTeleport viewerTeleport = new PacketPlayOutEntityTeleport(viewer);
        // The updates go only to the owner, because other players never received this viewer
        // entity.
        sendPackets(player, Arrays.asList(viewerHeadRotation, viewerLook, viewerTeleport));
    }

    private void sendPackets(Player player, List<Packet<?>> packets) {
        // If the channel is not registered, the whole batch is dropped without an error.
        Channel channel = ((CraftPlayer) player).getHandle().b.a.k;
        if (!channel.isRegistered()) return;
        ChannelPipeline pipeline = channel.pipeline();
        for (Packet<?> packet : packets) {
            // Writing each packet and flushing once keeps the list order and sends everything in
            // one flush.
            pipeline.write(packet);
        }
        pipeline.flush();
    }

    public Entity getViewer(){
        return viewer.getBukkitEntity();
    }
    @Override
    public MountedImpl getMounted(){
        return mounted;
    }

    @Override
    public void rotateMounted(boolean rotation){
        // This only stores the flag on the model; nothing is sent to clients here.
        playerModel.setRotate(rotation);
    }

    @Override
    public void moveMounted(){
        if(mounted == null) return;
        double speed = playerModel.getGesture().getMoveSpeed();
        double gravity = 0.08D;
        Location playerLoc = player.getLocation().clone();
        // normalize then multiply makes the horizontal speed equal to the gesture's move speed,
        // whatever the original length.
        Vector direction = playerLoc.getDirection().normalize().multiply(speed);
        // setY changes the direction vector in place and returns it, replacing the pitch-based Y
        // with the mount's current vertical velocity so falling continues. With speed 0.3, facing
        // +X, the result is (0.3, vy, 0).
        Vector velocity = direction.setY(mounted.getMountedBukkit().getVelocity().getY());
        mounted.getMountedBukkit().setVelocity(velocity);
    }

    private PacketPlayOutEntityEquipment getBackEquipment(){
        EntityPlayer entityPlayer = ((CraftPlayer)player).getHandle();
        // Six slots are filled from the owner's current real equipment, to undo any visual changes
        // other clients saw during the gesture.
        List<Pair<EnumItemSlot, net.minecraft.world.item.ItemStack>> slots = new ArrayList<>();
        slots.add(Pair.of(EnumItemSlot.a, CraftItemStack.asNMSCopy(player.getEquipment().getItemInMainHand())));
        slots.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(player.getEquipment().getItemInOffHand())));
        slots.add(Pair.of(EnumItemSlot.c, CraftItemStack.asNMSCopy(player.getEquipment().getBoots())));
        slots.add(Pair.of(EnumItemSlot.d, CraftItemStack.asNMSCopy(player.getEquipment().getLeggings())));
        slots.add(Pair.of(EnumItemSlot.e, CraftItemStack.asNMSCopy(player.getEquipment().getChestplate())));
        slots.add(Pair.of(EnumItemSlot.f, CraftItemStack.asNMSCopy(player.getEquipment().getHelmet())));
        return new PacketPlayOutEntityEquipment(entityPlayer.getId(), slots);
    }

    /**
     * Each slot gets a new state id from incrementStateId, unlike clearItemsInHotBar, which uses a
     * fixed -10. With no arguments only an empty flush is sent.
     */
    public void clearItemInHotBar(int... slots) {
        EntityPlayer entityPlayer = ((CraftPlayer)player).getHandle();
        List<Packet<?>> packets = new ArrayList<>();
        for(int slot : slots)
            packets.add(new PacketPlayOutSetSlot(entityPlayer.bV.j, entityPlayer.bV.incrementStateId(), slot, net.minecraft.world.item.ItemStack.b));
        sendPackets(player, packets);
    }

    public void clearItemsInHotBar(){
        EntityPlayer entityPlayer = ((CraftPlayer)player).getHandle();
        List<Packet<?>> packets = new ArrayList<>();
        // Slot indexes 36 to 45 and then 5 to 8 are each set to an empty stack, 14 packets in
        // total, sent to the owner only.
        for(int i = 36; i < 46; i++) {
            PacketPlayOutSetSlot packet = new PacketPlayOutSetSlot(entityPlayer.bV.j, -10, i, net.minecraft.world.item.ItemStack.b);
            packets.add(packet);
        }
        for(int i = 0; i < 4; i++) {
            PacketPlayOutSetSlot packet = new PacketPlayOutSetSlot(entityPlayer.bV.j, -10, i + 5, net.minecraft.world.item.ItemStack.b);
            packets.add(packet);
        }
        sendPackets(player, packets);
    }

    public void changeItemInHandsOfViewer(Hand hand, int slot){
        equipments.clear();
        switch (hand) {
            case ALL -> {
                equipments.add(Pair.of(EnumItemSlot.a,  CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInMainHand() : player.getInventory().getItem(slot))));
                // When the cosmetic API is loaded and the player has an off-hand cosmetic, the
                // viewer shows that cosmetic item instead of the real off-hand item.
                if(PlayerAnimatorPlugin.CosmeticAPI != null && PlayerAnimatorPlugin.CosmeticAPI.hasOffHandCosmetic(player)) {
                    equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(PlayerAnimatorPlugin.CosmeticAPI.getOffHandToGesture(player))));
                } else {
                    equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInOffHand() : player.getInventory().getItem(slot))));
                }
            }
            case MAIN_HAND -> equipments.add(Pair.of(EnumItemSlot.a,  CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInMainHand() : player.getInventory().getItem(slot))));
            case OFF_HAND -> {
                if(PlayerAnimatorPlugin.CosmeticAPI != null && PlayerAnimatorPlugin.CosmeticAPI.hasOffHandCosmetic(player)) {
                    equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(PlayerAnimatorPlugin.CosmeticAPI.getOffHandToGesture(player))));
                } else {
                    equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInOffHand() : player.getInventory().getItem(slot))));
                }
            }
        }
        // A copy of the shared list is passed, so the next call's clear does not touch the list
        // given to this packet.
        PacketPlayOutEntityEquipment itemInHand = new PacketPlayOutEntityEquipment(viewer.getId(), new ArrayList<>(equipments));
        sendPackets(player, List.of(itemInHand));
    }

    @Override
    public void changeItemInHand(Hand hand, int slot) {
        equipments.clear();
        switch (hand) {
            case ALL -> {
                equipments.add(Pair.of(EnumItemSlot.a,  CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInMainHand() : player.getInventory().getItem(slot))));
                // With an off-hand cosmetic, break leaves the switch after the main-hand entry.
                // The packet then carries only that entry, and the model update still runs.
                if(PlayerAnimatorPlugin.CosmeticAPI != null && PlayerAnimatorPlugin.CosmeticAPI.hasOffHandCosmetic(player)) break;
                    equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInOffHand() : player.getInventory().getItem(slot))));
            }
            case MAIN_HAND -> equipments.add(Pair.of(EnumItemSlot.a,  CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInMainHand() : player.getInventory().getItem(slot))));
            case OFF_HAND -> {
                // Here return skips both the packet and playerModel.changeItem, so an OFF_HAND
                // change with a cosmetic changes nothing.
                if(PlayerAnimatorPlugin.CosmeticAPI != null && PlayerAnimatorPlugin.CosmeticAPI.hasOffHandCosmetic(player)) return;
                equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInOffHand() : player.getInventory().getItem(slot))));
            }
        }
        PacketPlayOutEntityEquipment itemInHand = new PacketPlayOutEntityEquipment(viewer.getId(), new ArrayList<>(equipments));
        sendPackets(player, List.of(itemInHand));
        // The model is told about the same hand and slot after the viewer packet, so it follows
        // what the viewer shows.
        playerModel.changeItem(hand, slot);
    }

    public void viewerSpectator(){
        try {
            // Field "b" of viewer.d is set through reflection to EnumGamemode.d. If the field is
            // missing or cannot be accessed, the stack trace is printed and the viewer keeps its
            // previous value.
            Field gameState = viewer.d.getClass().getDeclaredField("b");
            gameState.setAccessible(true);
            gameState.set(viewer.d, EnumGamemode.d);
        } catch (IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
        }
    }
}
