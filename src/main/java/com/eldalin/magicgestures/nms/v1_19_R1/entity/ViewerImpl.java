package com.eldalin.magicgestures.nms.v1_19_R1.entity;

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
     * Null until spawn() and again after despawn(); run() and despawn() do nothing while it is
     * null.
     */
    private EntityPlayer viewer;
    /**
     * Created by setPlayerModel(), not by spawn(); spawn() dereferences it, so a model must be set
     * before the first spawn.
     */
    private MountedImpl mounted;
    /**
     * Reused buffer for the hand-item methods: cleared at the start of each call, and each packet
     * is given a separate copy of it.
     */
    private final List<Pair<EnumItemSlot, ItemStack>> equipments = new ArrayList<>();
    private final Player player;
    private PlayerCustomModel playerModel;
    /**
     * Value of player.isInvisible() taken in spawn() before j(true) is called on the player, and
     * passed back to j in despawn().
     */
    private boolean invisible;

    public ViewerImpl(Player player) {
        this.player = player;
    }

    @Override
    public void setPlayerModel(PlayerModel playerModel) {
        // Throws ClassCastException for any PlayerModel that is not a PlayerCustomModel.
        this.playerModel = (PlayerCustomModel) playerModel;
        // A new MountedImpl replaces any earlier one, built from the gesture's isCanMove() flag.
        this.mounted = new MountedImpl(this.playerModel.getGesture().isCanMove());
    }

    @Override
    public void spawn() {
        // Returns only when both exist, so a second call after a successful spawn is a no-op.
        if(viewer != null && mounted != null) return;
        Location location = player.getLocation();
        MinecraftServer server = ((CraftServer) Bukkit.getServer()).getServer();
        WorldServer world = ((CraftWorld) player.getWorld()).getHandle();
        // Each spawn gets a fresh random UUID and an empty name for the viewer's profile.
        GameProfile gameProfile = new GameProfile(UUID.randomUUID(), "");
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        viewer = new EntityPlayer(server, world, gameProfile, null);
        viewer.b(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        viewer.m(true);
        // Must follow the constructor, since viewerSpectator() reads viewer.d.
        viewerSpectator();
        viewer.j(true);

        // The mounted entity is created at the player's location, then Tamed is called with the
        // player.
        mounted.createMounted(location);
        mounted.Tamed(player);

        // entity flags byte: 0x20 marks the player invisible
        DataWatcher playerData = entityPlayer.ai();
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
        // The player gets its own metadata, the mounted entity, the viewer's info, spawn, second
        // info and metadata, and last the camera packet, all in one flush, so the camera targets
        // an entity the client already has.
        sendPackets(player, Arrays.asList(playerMetadata, mountedSpawn, mountedMetadata, viewerSpawn, viewerNamed, viewerDisplay, viewerMetadata, viewerCam));
        // Other watchers are sent no viewer packets: they lose the real player entity through
        // playerDestroy and get only the mounted entity.
        for (Player p : playerModel.getSeenBy()) {
            if(p.getUniqueId() == player.getUniqueId()) continue;
            sendPackets(p, Arrays.asList(playerDestroy, playerMetadata, mountedSpawn, mountedMetadata));
        }
        // After the hotbar, offhand and armor slots are blanked on the player's client, the viewer
        // is given the player's current main-hand and off-hand items (slot -1).
        clearItemsInHotBar();
        changeItemInHandsOfViewer(Hand.ALL,-1);
    }

    @Override
    public void despawn(org.bukkit.entity.Player player) {
        EntityPlayer entityPlayer = ((CraftPlayer) this.player).getHandle();
        PacketPlayOutNamedEntitySpawn playerSpawn = new PacketPlayOutNamedEntitySpawn(entityPlayer);
        PacketPlayOutEntityDestroy mountedDestroy = new PacketPlayOutEntityDestroy(mounted.getMounted().ae());
        PacketPlayOutEntityMetadata playerMetadata = new PacketPlayOutEntityMetadata(entityPlayer.ae(), entityPlayer.ai(), true);

        sendPackets(player, List.of(mountedDestroy, playerSpawn, playerMetadata));
    }

    @Override
    public void despawn() {
        // Returns when nothing was spawned; viewer is reset to null at the end, so a second
        // despawn() is a no-op.
        if(viewer == null) return;
        MagicGestures plugin = MagicGestures.getInstance();
        Location location = player.getLocation();
        // Raised 0.1 blocks and turned to the model's base yaw and pitch before the teleport.
        location.add(0D, 0.1D, 0D);
        location.setYaw(playerModel.getBaseYaw());
        location.setPitch(playerModel.getBasePitch());
        // The teleport is scheduled with runTask, so it runs on the server thread on a later tick,
        // after the packets below have already been flushed.
        plugin.getServer().getScheduler().runTask(plugin, () -> player.teleport(location));
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        DataWatcher playerData = entityPlayer.ai();
        // Only the invisibility bit set in spawn() goes back to what the player had.
        entityPlayer.j(invisible);
        PacketPlayOutEntityDestroy remove = new PacketPlayOutEntityDestroy(mounted.getMounted().ae(), viewer.ae());
        PacketPlayOutEntityMetadata playerMetadata = new PacketPlayOutEntityMetadata(entityPlayer.ae(), playerData, true);
        PacketPlayOutCamera returnCamera = new PacketPlayOutCamera(entityPlayer);
        PacketPlayOutMount mount = new PacketPlayOutMount(mounted.getMounted());
        PacketPlayOutPlayerInfo viewerOffTab = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.e, viewer);
        // Resends the whole inventory window to undo, on the player's client, the slots blanked by
        // clearItemsInHotBar().
        PacketPlayOutWindowItems updateContainer = new PacketPlayOutWindowItems(entityPlayer.bU.j, entityPlayer.bU.j(), entityPlayer.bU.c(), ItemStack.b);
        PacketPlayOutNamedEntitySpawn playerSpawn = new PacketPlayOutNamedEntitySpawn(entityPlayer);
        // Order for the player: remove the viewer's info entry, return the camera to the player's
        // own entity, then mount, destroy the mounted entity and the viewer, metadata, and the
        // inventory.
        sendPackets(player, Arrays.asList(viewerOffTab, returnCamera, mount, remove, playerMetadata, updateContainer));
        for (Player p : playerModel.getSeenBy()) {
            if(p.getUniqueId() == player.getUniqueId()) continue;
            // Other watchers get the real player spawned again with its current metadata and the
            // six equipment slots from getBackEquipment().
            sendPackets(p, List.of(remove, mount, playerSpawn, playerMetadata, getBackEquipment()));
        }
        // Called after the packets have used the mounted id one last time; mounted keeps its
        // reference, and the next spawn() calls createMounted on it again.
        mounted.removeMounted();
        viewer = null;
    }

    @Override
    public void run() {
        if(viewer == null) return;
        // The clone leaves the player's own Location untouched; loc.add then changes loc in place,
        // so loc and front are the same object.
        Location loc = player.getLocation().clone();
        // Example: at yaw 0 and pitch 0 the direction is (0, 0, 1), so the offset is (0, 0, -3.5)
        // and the viewer sits 3.5 blocks behind the player; when the player looks down (positive
        // pitch), the viewer also rises.
        Vector direction = loc.getDirection().multiply(-3.5);
        Location front = loc.add(direction);
        viewer.b(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
        // Angles become protocol bytes of 1/256 turn: yaw 90 gives 64, and yaw 270 gives 192,
        // which the byte cast stores as -64.
        PacketPlayOutEntityHeadRotation viewerHeadRotation = new PacketPlayOutEntityHeadRotation(viewer, (byte) (front.getYaw() * 256.0F / 360.0F));
        PacketPlayOutEntity.PacketPlayOutEntityLook viewerLook = new PacketPlayOutEntity.PacketPlayOutEntityLook(viewer.ae(), (byte) (front.getYaw() * 256.0F / 360.0F), (byte) (front.getPitch() * 256.0F / 360.0F), true);
        PacketPlayOutEntityTeleport viewerTeleport = new PacketPlayOutEntityTeleport(viewer);
        // Only the gesturing player receives these, matching spawn(), where only that player is
        // sent the viewer entity.
        sendPackets(player, Arrays.asList(viewerHeadRotation, viewerLook, viewerTeleport));
    }

    private void sendPackets(org.bukkit.entity.Player player, List<Packet<?>> packets) {
        // The channel is read through one-letter fields of the player's connection; a null or
        // unregistered channel drops the whole batch without error.
        Channel channel = ((CraftPlayer)player).getHandle().b.a().m;
        if (channel == null) return;
        if(!channel.isRegistered()) return;
        ChannelPipeline pipeline = channel.pipeline();
        // write() queues each packet, and the single flush() sends them together in list order.
        for (Packet<?> packet : packets) {
            pipeline.write(packet);
        }
        pipeline.flush();
    }

    public Entity getViewer() {
        // Throws NullPointerException before spawn() or after despawn(), since viewer is null
        // then.
        return viewer.getBukkitEntity();
    }

    @Override
    public MountedImpl getMounted() {
        return mounted;
    }

    @Override
    public void rotateMounted(boolean rotation) {
        // Only stores the flag on the model; no packet is sent here.
        playerModel.setRotate(rotation);
    }

    @Override
    public void moveMounted() {
        // Does nothing before setPlayerModel() has run.
        if(mounted == null) return;
        double speed = playerModel.getGesture().getMoveSpeed();
        double gravity = 0.08D;
        Location playerLoc = player.getLocation().clone();
        // The horizontal push shrinks with pitch, because the Y part is replaced next: speed 0.2
        // at pitch 60 gives a horizontal length of 0.2 × cos 60° = 0.1.
        Vector direction = playerLoc.getDirection().normalize().multiply(speed);
        // Keeps the mounted entity's current vertical velocity, so falling or jumping continues.
        Vector velocity = direction.setY(mounted.getMountedBukkit().getVelocity().getY());
        mounted.getMountedBukkit().setVelocity(velocity);
    }

    private Packet<?>[] getHeadRotation() {
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        PacketPlayOutEntityHeadRotation rotation = new PacketPlayOutEntityHeadRotation(entityPlayer, (byte) (playerModel.getBaseYaw() * 256.0F / 360.0F));
        PacketPlayOutEntity.PacketPlayOutEntityLook look = new PacketPlayOutEntity.PacketPlayOutEntityLook(entityPlayer.ae(), (byte) (playerModel.getBaseYaw() * 256.0F / 360.0F), (byte) (playerModel.getBasePitch() * 256.0F / 360.0F), true);
        return new Packet[]{rotation, look};
    }

    /**
     * Builds one equipment packet for the real player entity with all six slots, read from the
     * live Bukkit equipment at call time.
     */
    private PacketPlayOutEntityEquipment getBackEquipment(){
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        List<Pair<EnumItemSlot, ItemStack>> slots = new ArrayList<>();
        slots.add(Pair.of(EnumItemSlot.a, CraftItemStack.asNMSCopy((player.getEquipment().getItemInMainHand()))));
        slots.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy((player.getEquipment().getItemInOffHand()))));
        slots.add(Pair.of(EnumItemSlot.c, CraftItemStack.asNMSCopy((player.getEquipment().getBoots()))));
        slots.add(Pair.of(EnumItemSlot.d, CraftItemStack.asNMSCopy((player.getEquipment().getLeggings()))));
        slots.add(Pair.of(EnumItemSlot.e, CraftItemStack.asNMSCopy((player.getEquipment().getChestplate()))));
        slots.add(Pair.of(EnumItemSlot.f, CraftItemStack.asNMSCopy((player.getEquipment().getHelmet()))));
        return new PacketPlayOutEntityEquipment(entityPlayer.ae(), slots);
    }

    /**
     * Sends one SetSlot packet with an empty stack per given slot index, using the value of
     * bU.k(); with no arguments an empty batch goes out.
     */
    public void clearItemInHotBar(int... slots){
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        List<Packet<?>> packets = new ArrayList<>();
        for (int slot : slots) {
            packets.add(new PacketPlayOutSetSlot(entityPlayer.bU.j, entityPlayer.bU.k(), slot, ItemStack.b));
        }
        sendPackets(player, packets);
    }

    public void clearItemsInHotBar(){
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        List<Packet<?>> packets = new ArrayList<>();
        // hotbar and offhand slots of the player inventory window
        for (int i = 36; i < 46; i++) {
            // Unlike clearItemInHotBar(), these use a fixed -10 instead of bU.k().
            PacketPlayOutSetSlot packet = new PacketPlayOutSetSlot(entityPlayer.bU.j, -10, i, ItemStack.b);
            packets.add(packet);
        }
        // armor slots
        for (int i = 0; i < 4; i++) {
            PacketPlayOutSetSlot packet = new PacketPlayOutSetSlot(entityPlayer.bU.j, -10, i + 5, ItemStack.b);
            packets.add(packet);
        }
        // The 14 packets (10 from the first loop, 4 for slots 5 to 8) go out in one flush.
        sendPackets(player, packets);
    }

    /**
     * Sends only to the gesturing player; unlike changeItemInHand(), when an off-hand cosmetic
     * exists it shows that item in the viewer's off hand, and it never updates playerModel.
     */
    public void changeItemInHandsOfViewer(Hand hand, int slot){
        equipments.clear();
        switch (hand) {
            case ALL -> {
                // Slot -1 means the hands' current items; any other value reads that inventory
                // slot, so in ALL both hands get the same item.
                equipments.add(Pair.of(EnumItemSlot.a, CraftItemStack.asNMSCopy(slot == -1 ? (player.getEquipment().getItemInMainHand()) : player.getInventory().getItem(slot))));
                if(PlayerAnimatorPlugin.CosmeticAPI != null && PlayerAnimatorPlugin.CosmeticAPI.hasOffHandCosmetic(player))
                    equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(PlayerAnimatorPlugin.CosmeticAPI.getOffHandToGesture(player))));
                else
                    equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(slot == -1 ? (player.getEquipment().getItemInOffHand()) : player.getInventory().getItem(slot))));
            }
            case OFF_HAND -> {
                if(PlayerAnimatorPlugin.CosmeticAPI != null && PlayerAnimatorPlugin.CosmeticAPI.hasOffHandCosmetic(player))
                    equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(PlayerAnimatorPlugin.CosmeticAPI.getOffHandToGesture(player))));
                else
                    equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(slot == -1 ? (player.getEquipment().getItemInOffHand()) : player.getInventory().getItem(slot))));
            }
            case MAIN_HAND -> equipments.add(Pair.of(EnumItemSlot.a, CraftItemStack.asNMSCopy(slot == -1 ? (player.getEquipment().getItemInMainHand()) : player.getInventory().getItem(slot))));
        }
        // Passed a copy, so the packet does not hold the equipments field itself.
        PacketPlayOutEntityEquipment itemInHand = new PacketPlayOutEntityEquipment(viewer.ae(), new ArrayList<>(equipments));
        sendPackets(player, List.of(itemInHand));
    }

    @Override
    public void changeItemInHand(Hand hand, int slot) {
        equipments.clear();
        switch (hand) {
            case ALL -> {
                equipments.add(Pair.of(EnumItemSlot.a, CraftItemStack.asNMSCopy(slot == -1 ? (player.getEquipment().getItemInMainHand()) : player.getInventory().getItem(slot))));
                if(PlayerAnimatorPlugin.CosmeticAPI != null && PlayerAnimatorPlugin.CosmeticAPI.hasOffHandCosmetic(player)) break;
                equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(slot == -1 ? (player.getEquipment().getItemInOffHand()) : player.getInventory().getItem(slot))));
            }
            case OFF_HAND -> {
                if(PlayerAnimatorPlugin.CosmeticAPI != null && PlayerAnimatorPlugin.CosmeticAPI.hasOffHandCosmetic(player)) return;
                equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(slot == -1 ? (player.getEquipment().getItemInOffHand()) : player.getInventory().getItem(slot))));
            }
            case MAIN_HAND -> equipments.add(Pair.of(EnumItemSlot.a, CraftItemStack.asNMSCopy(slot == -1 ? (player.getEquipment().getItemInMainHand()) : player.getInventory().getItem(slot))));
        }
        PacketPlayOutEntityEquipment itemInHand = new PacketPlayOutEntityEquipment(viewer.ae(), new ArrayList<>(equipments));
        sendPackets(player, List.of(itemInHand));
        // Runs after the packet, so the model records the same hand and slot that were just shown.
        playerModel.changeItem(hand, slot);
    }

    /**
     * Called from spawn() right after the viewer is built; if field b can't be found or set, the
     * stack trace is printed and spawn() carries on with the game mode unchanged.
     */
    public void viewerSpectator(){
        try {
            // sets the game mode field of the viewer's game mode manager via reflection
            Field gameState = viewer.d.getClass().getDeclaredField("b");
            gameState.setAccessible(true);
            gameState.set(viewer.d, EnumGamemode.d);
        } catch (IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
        }
    }
}
