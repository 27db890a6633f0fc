/*
 * Drives a gesture camera for one Bukkit player using only client packets. spawn creates a
 * separate EntityPlayer that this code never adds to the world, moves the player's camera onto it,
 * spawns a mount entity from MountedImpl and hides the real player from other watchers. On each
 * call, run keeps that camera entity 3.5 blocks behind the player, and moveMounted pushes the
 * mount along the look direction. despawn reverses the packets and restores the camera, the
 * inventory view and the player's equipment. setPlayerModel must come first, since it creates the
 * mount and supplies the watcher list, the gesture speed and the base rotation.
 */
package com.eldalin.magicgestures.nms.v1_18_R1.entity;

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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.EnumGamemode;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_18_R1.CraftServer;
import org.bukkit.craftbukkit.v1_18_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_18_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_18_R1.inventory.CraftItemStack;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class ViewerImpl implements Viewer {
    /**
     * The camera entity shown only to the player through packets; null before spawn and after
     * despawn, which is how run, spawn and despawn tell whether a gesture is active.
     */
    private EntityPlayer viewer;
    /**
     * Replaced on every setPlayerModel call, so it must be set before spawn, which calls
     * createMounted and Tamed on it.
     */
    private MountedImpl mounted;
    /**
     * Scratch list reused by the two hand-item methods; they clear it first and send a copy, so
     * the packet does not share it.
     */
    private final List<Pair<EnumItemSlot, ItemStack>> equipments;
    private final Player player;
    private PlayerCustomModel playerModel;
    /**
     * The player's isInvisible value, captured in spawn and written back in despawn.
     */
    private boolean invisible;

    public ViewerImpl(Player player) {
        this.player = player;
        this.equipments = new ArrayList<>();
    }

    @Override
    public void setPlayerModel(PlayerModel playerModel) {
        // The cast means any PlayerModel passed in must be a PlayerCustomModel, or a
        // ClassCastException is thrown.
        this.playerModel = (PlayerCustomModel) playerModel;
        this.mounted = new MountedImpl(this.playerModel.getGesture().isCanMove());
    }

    @Override
    public void spawn() {
        // Returns only when both viewer and mount exist; after despawn viewer is null, so spawn
        // can run again.
        if (viewer != null && mounted != null) return;
        Location location = player.getLocation();
        MinecraftServer server = ((CraftServer) Bukkit.getServer()).getServer();
        WorldServer world = ((CraftWorld) player.getWorld()).getHandle();
        // A random UUID gives the camera entity an identity distinct from the real player.
        GameProfile gameProfile = new GameProfile(UUID.randomUUID(), "");
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        viewer = new EntityPlayer(server, world, gameProfile);
        viewer.b(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        viewer.m(true);
        // Runs after the EntityPlayer is built because it reflects on the viewer's fields.
        viewerSpectator();
        viewer.j(true);
        mounted.createMounted(location);
        mounted.Tamed(player);
        DataWatcher playerData = entityPlayer.ai();
        // entity flags byte: 0x20 marks the player invisible
        invisible = player.isInvisible();
        entityPlayer.j(true);
        PacketPlayOutSpawnEntityLiving mountedSpawn = new PacketPlayOutSpawnEntityLiving(mounted.getMounted());
        PacketPlayOutEntityMetadata mountedMetadata = new PacketPlayOutEntityMetadata(mounted.getMountedBukkit().getEntityId(), mounted.getMounted().ai(), true);
        PacketPlayOutPlayerInfo viewerSpawn = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.a, new EntityPlayer[]{viewer});
        PacketPlayOutNamedEntitySpawn viewerNamed = new PacketPlayOutNamedEntitySpawn(viewer);
        PacketPlayOutPlayerInfo viewerDisplay = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.b, new EntityPlayer[]{viewer});
        PacketPlayOutEntityMetadata viewerMetadata = new PacketPlayOutEntityMetadata(viewer.ae(), viewer.ai(), true);
        PacketPlayOutEntityMetadata playerMetadata = new PacketPlayOutEntityMetadata(entityPlayer.ae(), playerData, true);
        PacketPlayOutCamera viewerCam = new PacketPlayOutCamera(viewer);
        PacketPlayOutEntityDestroy playerDestroy = new PacketPlayOutEntityDestroy(entityPlayer.ae());
        // The player gets the mount and the camera entity first, and the camera packet naming the
        // viewer is sent last, after the packets that spawn it.
        sendPackets(player, Arrays.asList(playerMetadata, mountedSpawn, mountedMetadata, viewerSpawn, viewerNamed, viewerDisplay, viewerMetadata, viewerCam));
        // Every other watcher is told to destroy the real player's entity and to spawn the mount
        // instead, so they see only the mount while the gesture runs.
        for(Player p : playerModel.getSeenBy()){
            if(p.getUniqueId() == player.getUniqueId()) continue;
            sendPackets(p, Arrays.asList(playerDestroy, playerMetadata, mountedSpawn, mountedMetadata));
        }
        // Both calls only send packets to the player's client: the hotbar, off hand and armor look
        // empty, and the camera entity is shown holding the player's current hand items (slot -1).
        clearItemsInHotBar();
        changeItemInHandsOfViewer(Hand.ALL, -1);
    }

    @Override
    public void despawn(Player player) {
        EntityPlayer entityPlayer = ((CraftPlayer) this.player).getHandle();
        PacketPlayOutNamedEntitySpawn playerSpawn = new PacketPlayOutNamedEntitySpawn(entityPlayer);
        PacketPlayOutEntityDestroy mountedDestroy = new PacketPlayOutEntityDestroy(mounted.getMounted().ae());
        PacketPlayOutEntityMetadata playerMetadata = new PacketPlayOutEntityMetadata(entityPlayer.ae(), entityPlayer.ai(), true);
        sendPackets(player, List.of(mountedDestroy, playerSpawn, playerMetadata));
    }

    @Override
    public void despawn() {
        if (viewer == null) return;
        MagicGestures plugin = MagicGestures.getInstance();
        Location location = this.player.getLocation();
        // Lifts the target 0.1 block and restores the yaw and pitch stored in the model; the
        // teleport itself is deferred to the scheduler's next main-thread tick rather than run
        // here.
        location.add(0, 0.1, 0);
        location.setYaw(playerModel.getBaseYaw());
        location.setPitch(playerModel.getBasePitch());
        plugin.getServer().getScheduler().runTask(plugin, () -> player.teleport(location));
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        DataWatcher playerData = entityPlayer.ai();
        // Puts the invisible flag back as it was before spawn; the other flags stay.
        entityPlayer.j(invisible);
        // One destroy packet removes both the mount and the camera entity by id.
        PacketPlayOutEntityDestroy remove = new PacketPlayOutEntityDestroy(this.mounted.getMounted().ae(), viewer.ae());
        PacketPlayOutEntityMetadata playerMetadata = new PacketPlayOutEntityMetadata(entityPlayer.ae(), entityPlayer.ai(), true);
        PacketPlayOutCamera returnCamera = new PacketPlayOutCamera(entityPlayer);
        PacketPlayOutMount mount = new PacketPlayOutMount(this.mounted.getMounted());
        PacketPlayOutPlayerInfo viewerOffTab = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.e, new EntityPlayer[]{viewer});
        // Resends the whole open container so the items hidden by clearItemsInHotBar show again.
        PacketPlayOutWindowItems updateContainer = new PacketPlayOutWindowItems(entityPlayer.bV.j, entityPlayer.bV.j(), entityPlayer.bV.c(), ItemStack.b);
        PacketPlayOutNamedEntitySpawn playerSpawn = new PacketPlayOutNamedEntitySpawn(entityPlayer);
        // For the player: drop the camera entity from the tab list, move the camera back to the
        // real entity, then remove the extra entities and refresh the inventory.
        sendPackets(player, Arrays.asList(viewerOffTab, returnCamera, mount, remove, playerMetadata, updateContainer));
        for(Player p : playerModel.getSeenBy()){
            if(p.getUniqueId() == player.getUniqueId()) continue;
            // Other watchers get the real player spawned back, plus a fresh equipment packet built
            // from the player's current gear.
            sendPackets(p, List.of(remove, mount, playerSpawn, playerMetadata, getBackEquipment()));
        }
        // Clearing viewer last makes a second despawn call a no-op and lets spawn build a new
        // camera entity.
        this.mounted.removeMounted();
        this.viewer = null;
    }

    @Override
    public void run() {
        if (this.viewer == null) return;
        // clone keeps the player's real Location untouched, but Location.add changes loc itself
        // and returns it, so loc and front are the same object, shifted 3.5 blocks against the
        // look direction. Facing yaw 0, pitch 0 (direction 0,0,1), a player at z 10 gets the
        // camera entity at z 6.5, facing the same way.
        Location loc = player.getLocation().clone();
        Vector direction = loc.getDirection().multiply(-3.5);
        Location front = loc.add(direction);
        this.viewer.b(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
        // Angles are packed into a byte as degrees times 256/360: yaw 90 gives 64, and yaw 270
        // gives 192, which the byte cast turns into -64, the same turn.
        PacketPlayOutEntityHeadRotation viewerHeadRotation = new PacketPlayOutEntityHeadRotation(this.viewer, (byte) ((int) (front.getYaw() * 256.0F / 360.0F)));
        PacketPlayOutEntity.PacketPlayOutEntityLook viewerLook = new PacketPlayOutEntity.PacketPlayOutEntityLook(this.viewer.ae(), (byte) ((int) (front.getYaw() * 256.0F / 360.0F)), (byte) ((int) (front.getPitch() * 256.0F / 360.0F)), true);
        PacketPlayOutEntityTeleport viewerTeleport = new PacketPlayOutEntityTeleport(this.viewer);
        // Only the gesturing player receives these, so the camera entity exists for nobody else.
        sendPackets(player, Arrays.asList(viewerHeadRotation, viewerLook, viewerTeleport));
    }

    /**
     * Writes every packet into the player's Netty pipeline in list order and flushes once; if the
     * channel is not registered, the whole list is dropped without an error.
     */
    private void sendPackets(Player player, List<Packet<?>> packets){
        Channel channel = ((CraftPlayer) player).getHandle().b.a.k;
        if (!channel.isRegistered()) return;
        ChannelPipeline pipeline = channel.pipeline();
        for(Packet<?> packet : packets){
            pipeline.write(packet);
        }
        pipeline.flush();
    }

    public Entity getViewer() {
        // Throws a NullPointerException when no camera entity is spawned.
        return this.viewer.getBukkitEntity();
    }

    @Override
    public MountedImpl getMounted() {
        return this.mounted;
    }

    @Override
    public void rotateMounted(boolean rotation) {
        // Only records the flag on the model; nothing is sent from here.
        playerModel.setRotate(rotation);
    }

    @Override
    public void moveMounted() {
        if (mounted == null) return;
        // Builds the horizontal push from the look direction times the gesture's speed and keeps
        // the mount's current vertical velocity, so this call does not change its vertical motion.
        // With speed 0.3, facing yaw 0 and pitch 0, the velocity becomes (0, y, 0.3); looking up
        // or down shortens the horizontal part, because Y is overwritten after normalizing.
        double speed = playerModel.getGesture().getMoveSpeed();
        double gravity = 0.08;
        Location playerLoc = player.getLocation().clone();
        Vector direction = playerLoc.getDirection().normalize().multiply(speed);
        Vector velocity = direction.setY(mounted.getMountedBukkit().getVelocity().getY());
        mounted.getMountedBukkit().setVelocity(velocity);
    }

    /**
     * Snapshot of the player's six equipment slots as currently held server side, used in despawn
     * so other watchers see the real gear again once the player is respawned for them.
     */
    private PacketPlayOutEntityEquipment getBackEquipment(){
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        List<Pair<EnumItemSlot, ItemStack>> slots = new ArrayList<>();
        slots.add(Pair.of(EnumItemSlot.a, CraftItemStack.asNMSCopy(player.getEquipment().getItemInMainHand())));
        slots.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(player.getEquipment().getItemInOffHand())));
        slots.add(Pair.of(EnumItemSlot.c, CraftItemStack.asNMSCopy(player.getEquipment().getBoots())));
        slots.add(Pair.of(EnumItemSlot.d, CraftItemStack.asNMSCopy(player.getEquipment().getLeggings())));
        slots.add(Pair.of(EnumItemSlot.e, CraftItemStack.asNMSCopy(player.getEquipment().getChestplate())));
        slots.add(Pair.of(EnumItemSlot.f, CraftItemStack.asNMSCopy(player.getEquipment().getHelmet())));
        return new PacketPlayOutEntityEquipment(entityPlayer.ae(), slots);
    }

    /**
     * Sends one empty-slot packet per given slot index of the player's container, to that player's
     * client only; with no arguments it sends an empty list.
     */
    public void clearItemInHotBar(int... slots) {
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        List<Packet<?>> packets = new ArrayList<>();
        for (int slot : slots) {
            packets.add(new PacketPlayOutSetSlot(entityPlayer.bV.j, entityPlayer.bV.k(), slot, ItemStack.b));
        }
        sendPackets(player, packets);
    }

    public void clearItemsInHotBar() {
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        List<Packet<?>> packets = new ArrayList<>();
        // hotbar and off hand slots of the player container
        for (int i = 36; i < 46; i++) {
            PacketPlayOutSetSlot packet = new PacketPlayOutSetSlot(entityPlayer.bV.j, -10, i, ItemStack.b);
            packets.add(packet);
        }

        // armor slots of the player container
        for (int i = 0; i < 4; i++) {
            PacketPlayOutSetSlot packet = new PacketPlayOutSetSlot(entityPlayer.bV.j, -10, i + 5, ItemStack.b);
            packets.add(packet);
        }

        sendPackets(player, packets);
    }

    /**
     * Shows items in the camera entity's hands to the player. Slot -1 takes the item currently
     * held in that hand; any other value takes that inventory slot, for both hands under ALL. When
     * a cosmetic off-hand item is reported, it replaces the off-hand item. spawn must have run
     * first, since this reads viewer.
     */
    public void changeItemInHandsOfViewer(Hand hand, int slot) {
        equipments.clear();
        switch (hand) {
            case ALL -> {
                equipments.add(Pair.of(EnumItemSlot.a, CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInMainHand() : player.getInventory().getItem(slot))));
                if (PlayerAnimatorPlugin.CosmeticAPI != null && PlayerAnimatorPlugin.CosmeticAPI.hasOffHandCosmetic(player))
                    equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(PlayerAnimatorPlugin.CosmeticAPI.getOffHandToGesture(player))));
                else
                    equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInOffHand() : player.getInventory().getItem(slot))));
            }
            case MAIN_HAND -> equipments.add(Pair.of(EnumItemSlot.a, CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInMainHand() : player.getInventory().getItem(slot))));
            case OFF_HAND -> {
                if (PlayerAnimatorPlugin.CosmeticAPI != null && PlayerAnimatorPlugin.CosmeticAPI.hasOffHandCosmetic(player)) {
                    equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(PlayerAnimatorPlugin.CosmeticAPI.getOffHandToGesture(player))));
                } else {
                    equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInOffHand() : player.getInventory().getItem(slot))));
                }
            }
            default -> {
            }
        }
        // A copy is passed so that clearing equipments on the next call cannot alter this packet.
        PacketPlayOutEntityEquipment itemInHand = new PacketPlayOutEntityEquipment(viewer.ae(), new ArrayList<>(equipments));
        sendPackets(player, List.of(itemInHand));
    }

    @Override
    public void changeItemInHand(Hand hand, int slot) {
        equipments.clear();
        switch (hand) {
            case ALL -> {
                equipments.add(Pair.of(EnumItemSlot.a, CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInMainHand() : player.getInventory().getItem(slot))));
                if (PlayerAnimatorPlugin.CosmeticAPI == null || !PlayerAnimatorPlugin.CosmeticAPI.hasOffHandCosmetic(player))
                    equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInOffHand() : player.getInventory().getItem(slot))));
            }
            case MAIN_HAND -> equipments.add(Pair.of(EnumItemSlot.a, CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInMainHand() : player.getInventory().getItem(slot))));
            case OFF_HAND -> {
                if (PlayerAnimatorPlugin.CosmeticAPI != null && PlayerAnimatorPlugin.CosmeticAPI.hasOffHandCosmetic(player)) {
                    return;
                }

                equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInOffHand() : player.getInventory().getItem(slot))));
            }
            default -> {
            }
        }

        PacketPlayOutEntityEquipment itemInHand = new PacketPlayOutEntityEquipment(viewer.ae(), new ArrayList<>(equipments));
        sendPackets(player, List.of(itemInHand));
        // The model is told of the change after the packet, with the same hand and slot.
        playerModel.changeItem(hand, slot);
    }

    public void viewerSpectator() {
        // sets the game mode field of the viewer's interaction manager to spectator
        try {
            Field gameState = viewer.d.getClass().getDeclaredField("b");
            gameState.setAccessible(true);
            gameState.set(viewer.d, EnumGamemode.d);
        } catch (IllegalAccessException | NoSuchFieldException e) {
            // A failed lookup only prints the stack trace, and spawn carries on with the viewer in
            // whatever mode it was built with.
            e.printStackTrace();
        }
    }
}
