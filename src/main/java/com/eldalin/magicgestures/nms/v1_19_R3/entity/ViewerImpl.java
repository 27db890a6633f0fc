/*
 * Puts a player into a packet-only puppet setup for a gesture: a fake player entity that this code
 * never adds to the world, plus a real invisible mount that the player rides. setPlayerModel must
 * come first, because it creates the MountedImpl that spawn uses. spawn hides the real player from
 * the model's other viewers, shows them the mount, and moves the player's own camera onto the fake
 * entity. run then repositions that entity on each call, and despawn reverses the setup and
 * restores the invisibility saved by spawn. Every packet goes through sendPackets, which writes to
 * each player's netty channel read by reflection.
 */
package com.eldalin.magicgestures.nms.v1_19_R3.entity;

import com.eldalin.magicgestures.MagicGestures;
import com.eldalin.magicgestures.api.data.PlayerCustomModel;
import com.eldalin.magicgestures.api.data.UnsafeFunction;
import com.eldalin.magicgestures.libs.playeranimator.api.PlayerAnimatorPlugin;
import com.eldalin.magicgestures.libs.playeranimator.api.model.player.Hand;
import com.eldalin.magicgestures.libs.playeranimator.api.model.player.PlayerModel;
import com.eldalin.magicgestures.libs.playeranimator.api.nms.Viewer;
import com.mojang.authlib.GameProfile;
import com.mojang.datafixers.util.Pair;

import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelPipeline;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.NetworkManager;
import net.minecraft.network.PacketDataSerializer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.PacketPlayOutCamera;
import net.minecraft.network.protocol.game.PacketPlayOutEntity;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;
import net.minecraft.network.protocol.game.PacketPlayOutEntityEquipment;
import net.minecraft.network.protocol.game.PacketPlayOutEntityHeadRotation;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutEntityTeleport;
import net.minecraft.network.protocol.game.PacketPlayOutMount;
import net.minecraft.network.protocol.game.PacketPlayOutNamedEntitySpawn;
import net.minecraft.network.protocol.game.PacketPlayOutSetSlot;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.network.protocol.game.PacketPlayOutWindowItems;
import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.EntityPlayer;
import net.minecraft.server.level.WorldServer;
import net.minecraft.server.network.PlayerConnection;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.EnumGamemode;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_19_R3.CraftServer;
import org.bukkit.craftbukkit.v1_19_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_19_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_19_R3.inventory.CraftItemStack;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class ViewerImpl implements Viewer {
    /**
     * Fake player shown only to the player's own client. It is null before spawn and after
     * despawn, and run and despawn return early while it is null.
     */
    private EntityPlayer viewer;
    /**
     * Created anew by each setPlayerModel call; spawn and despawn dereference it without a null
     * check.
     */
    private MountedImpl mounted;
    /**
     * Shared scratch list that both hand-change methods clear and refill. Each packet gets a copy
     * of it, so a later clear cannot change a packet that was already built.
     */
    private final List<Pair<EnumItemSlot, ItemStack>> equipments = new ArrayList<>();
    private final Player player;
    /**
     * Every PlayerModel passed in must be a PlayerCustomModel, or the cast in setPlayerModel
     * throws ClassCastException.
     */
    private PlayerCustomModel playerModel;
    /**
     * The player's own isInvisible() value from before spawn, which despawn writes back.
     */
    private boolean invisible;

    public ViewerImpl(Player player){
        this.player = player;
    }

    @Override
    public void setPlayerModel(PlayerModel playerModel) {
        this.playerModel = (PlayerCustomModel) playerModel;
        // Each call replaces the mount object without removing the one it replaces, so call this
        // before spawn, not during a gesture.
        this.mounted = new MountedImpl(this.playerModel.getGesture().isCanMove());
    }

    /**
     * Returns early only when viewer and mounted are both set. It therefore needs setPlayerModel
     * first, because otherwise mounted is null and createMounted throws.
     */
    @Override
    public void spawn() {
        if(viewer != null && mounted != null)
            return;
        Location location = player.getLocation();
        MinecraftServer server = ((CraftServer) Bukkit.getServer()).getServer();
        WorldServer world = ((CraftWorld) player.getWorld()).getHandle();
        // A random UUID keeps the fake profile from clashing with the real player's UUID in the
        // client's player list.
        GameProfile gameProfile = new GameProfile(UUID.randomUUID(), "");
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();

        this.viewer = new EntityPlayer(server, world, gameProfile);
        viewer.b(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        viewer.m(true);
        // Must follow the assignment of viewer, because viewerSpectator reads viewer.d by
        // reflection.
        viewerSpectator();
        viewer.j(true);
        // The mount is spawned at the player's location and only then made to carry the player.
        mounted.createMounted(location);
        mounted.Tamed(player);
        DataWatcher playerData = entityPlayer.aj();
        // The real player's invisible flag (0x20) is set; despawn puts back the one he had.
        invisible = player.isInvisible();
        entityPlayer.j(true);
        PacketPlayOutSpawnEntity mountedSpawn = new PacketPlayOutSpawnEntity(mounted.getMounted());
        PacketPlayOutEntityMetadata mountedMetadata = new PacketPlayOutEntityMetadata(mounted.getMounted().af(), mounted.getMounted().aj().c());
        ClientboundPlayerInfoUpdatePacket viewerSpawn = new ClientboundPlayerInfoUpdatePacket(ClientboundPlayerInfoUpdatePacket.a.a, viewer);
        PacketPlayOutNamedEntitySpawn viewerNamed = new PacketPlayOutNamedEntitySpawn(viewer);
        ClientboundPlayerInfoUpdatePacket viewerDisplay = new ClientboundPlayerInfoUpdatePacket(ClientboundPlayerInfoUpdatePacket.a.c, viewer);
        PacketPlayOutEntityMetadata viewerMetadata = new PacketPlayOutEntityMetadata(viewer.af(), viewer.aj().c());
        // Built after entityPlayer.j(true), so the packet carries the flag value set on the line
        // above.
        PacketPlayOutEntityMetadata playerMetadata = new PacketPlayOutEntityMetadata(entityPlayer.af(), playerData.c());
        PacketPlayOutCamera viewerCam = new PacketPlayOutCamera(viewer);
        PacketPlayOutEntityDestroy playerDestroy = new PacketPlayOutEntityDestroy(entityPlayer.af());
        // The camera packet comes last, so the client already has the fake entity's info, spawn
        // and metadata when its view is moved onto it.
        sendPackets(player, Arrays.asList(playerMetadata, mountedSpawn, mountedMetadata, viewerSpawn, viewerNamed, viewerDisplay, viewerMetadata, viewerCam));
        // Other viewers get only the real player's destroy packet and metadata plus the mount; no
        // packet for the fake entity is ever sent to them, so only the player sees it.
        for(Player p : playerModel.getSeenBy()){
            if(p.getUniqueId() == player.getUniqueId())
                continue;
            sendPackets(p, Arrays.asList(playerDestroy, playerMetadata, mountedSpawn, mountedMetadata));
        }
        // Clears slots on the player's client only and then gives the fake entity the currently
        // held items (slot -1).
        clearItemsInHotBar();
        changeItemInHandsOfViewer(Hand.ALL, -1);
    }

    /**
     * Restores the real player and removes the mount for one other viewer. The parameter shadows
     * the field, so packets go to the argument but are built from this.player's entity. Nothing in
     * the object's state changes.
     */
    @Override
    public void despawn(Player player) {
        EntityPlayer entityPlayer = ((CraftPlayer) this.player).getHandle();
        PacketPlayOutNamedEntitySpawn playerSpawn = new PacketPlayOutNamedEntitySpawn(entityPlayer);
        PacketPlayOutEntityDestroy mountedDestroy = new PacketPlayOutEntityDestroy(mounted.getMounted().af());
        PacketPlayOutEntityMetadata playerMetadata = new PacketPlayOutEntityMetadata(entityPlayer.af(), entityPlayer.aj().c());
        sendPackets(player, List.of(mountedDestroy, playerSpawn, playerMetadata));
    }

    /**
     * The teleport is queued even when viewer is null. It lifts the player 0.1 blocks (y 64.0
     * becomes 64.1) and resets yaw and pitch to the model's base values.
     */
    @Override
    public void despawn() {
        MagicGestures plugin = MagicGestures.getInstance();
        Location location = player.getLocation();
        location.add(0, 0.1d, 0);
        location.setYaw(playerModel.getBaseYaw());
        location.setPitch(playerModel.getBasePitch());
        plugin.getServer().getScheduler().runTask(plugin, () -> player.teleport(location));
        if(viewer == null)
            return;
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        DataWatcher playerData = entityPlayer.aj();
        entityPlayer.j(invisible);
        PacketPlayOutEntityDestroy remove = new PacketPlayOutEntityDestroy(mounted.getMounted().af(), viewer.af());
        PacketPlayOutEntityMetadata playerMetadata = new PacketPlayOutEntityMetadata(entityPlayer.af(), playerData.c());
        PacketPlayOutCamera returnCamera = new PacketPlayOutCamera(entityPlayer);
        PacketPlayOutMount mount = new PacketPlayOutMount(mounted.getMounted());
        ClientboundPlayerInfoRemovePacket viewerOffTab = new ClientboundPlayerInfoRemovePacket(List.of(viewer.getBukkitEntity().getUniqueId()));
        // Resends the whole container to the player, which puts back the slots that spawn's
        // clearing packets emptied on the client.
        PacketPlayOutWindowItems updateContainer = new PacketPlayOutWindowItems(entityPlayer.bP.j, entityPlayer.bP.j(), entityPlayer.bP.c(), ItemStack.b);
        PacketPlayOutNamedEntitySpawn playerSpawn = new PacketPlayOutNamedEntitySpawn(entityPlayer);

        sendPackets(player, Arrays.asList(viewerOffTab, returnCamera, mount, remove, playerMetadata, updateContainer));
        for(Player p : playerModel.getSeenBy()){
            if(p.getUniqueId() == player.getUniqueId())
                continue;
            // Other viewers also get the real player's current equipment, which they did not see
            // while the player was destroyed for them.
            sendPackets(p, List.of(remove, mount, playerSpawn, playerMetadata, getBackEquipment()));
        }
        // Setting viewer to null is what lets run stop and spawn run again.
        mounted.removeMounted();
        viewer = null;
    }

    /**
     * Location.add changes loc itself, so loc and front are the same point, 3.5 blocks against the
     * look direction. For example, facing +X from x=10 puts the fake entity at x=6.5. Angles
     * become bytes at 256 steps per full turn, so yaw 90 gives 64 and yaw 270 gives 192, which
     * wraps to -64.
     */
    @Override
    public void run() {
        if(viewer == null)
            return;
        Location loc = player.getLocation().clone();
        Vector direction = loc.getDirection().multiply(-3.5d);
        Location front = loc.add(direction);

        viewer.b(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
        PacketPlayOutEntityHeadRotation viewerHeadRotation = new PacketPlayOutEntityHeadRotation(viewer, (byte) ((int) (front.getYaw() * 256.0F / 360.0F)));
        PacketPlayOutEntity.PacketPlayOutEntityLook viewerLook = new PacketPlayOutEntity.PacketPlayOutEntityLook(viewer.af(), ((byte) (int) (front.getYaw() * 256.0F / 360.0F)), ((byte) (int) (front.getPitch() * 256.0F / 360.0F)), true);
        PacketPlayOutEntityTeleport viewerTeleport = new PacketPlayOutEntityTeleport(viewer);

        sendPackets(player, Arrays.asList(viewerHeadRotation, viewerLook, viewerTeleport));
    }

    /**
     * Packets are dropped silently when the channel cannot be read or is not registered. Otherwise
     * all of them are written in list order and flushed once at the end.
     */
    private void sendPackets(Player player, List<Packet<?>> packets){
        Channel channel = getPrivateChannel(((CraftPlayer) player).getHandle().b);
        if(channel == null)
            return;
        if(!channel.isRegistered())
            return;
        ChannelPipeline pipeline = channel.pipeline();
        for(Packet<?> packet : packets)
            pipeline.write(packet);
        pipeline.flush();
    }

    /**
     * Throws while viewer is null, so it is valid only between spawn and despawn.
     */
    public org.bukkit.entity.Entity getViewer() {
        return viewer.getBukkitEntity();
    }

    @Override
    public MountedImpl getMounted() {
        return mounted;
    }

    /**
     * Builds the packet by having the callback fill a temporary buffer that the packet reads from.
     * It returns null if the callback throws.
     */
    public PacketPlayOutMount mountedPacket(Entity mounted, Entity entity){
        return createDataSerializer(packetDataSerializer -> {
            packetDataSerializer.d(mounted.af());
            packetDataSerializer.a(new int[]{entity.af()});
            return new PacketPlayOutMount(packetDataSerializer);
        });
    }

    @Override
    public void rotateMounted(boolean rotation) {
        playerModel.setRotate(rotation);
    }

    /**
     * The mount is steered by velocity, not teleported, so the server still moves it.
     */
    @Override
    public void moveMounted() {
        if(mounted == null)
            return;
        double speed = playerModel.getGesture().getMoveSpeed();
        double gravity = 0.08d;
        Location playerLoc = player.getLocation().clone();
        // The look vector is normalised in 3D before its Y is replaced, so pitch shrinks the
        // horizontal speed. For example, speed 0.3 at pitch 45 gives about 0.21 horizontally.
        Vector direction = playerLoc.getDirection().normalize().multiply(speed);
        // keep the mount's current vertical velocity
        Vector velocity = direction.setY(mounted.getMountedBukkit().getVelocity().getY());
        mounted.getMountedBukkit().setVelocity(velocity);
    }

    /**
     * Builds head-rotation and look packets for the real player from the model's base yaw and
     * pitch, using the same 256-per-turn byte conversion as run.
     */
    private Packet<?>[] getHeadRotation(){
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        PacketPlayOutEntityHeadRotation rotation = new PacketPlayOutEntityHeadRotation(entityPlayer, (byte) ((int) (playerModel.getBaseYaw() * 256.0F / 360.0F)));
        PacketPlayOutEntity.PacketPlayOutEntityLook look = new PacketPlayOutEntity.PacketPlayOutEntityLook(entityPlayer.af(), ((byte) (int) (playerModel.getBaseYaw() * 256.0F / 360.0F)), ((byte) (int) (playerModel.getBasePitch() * 256.0F / 360.0F)), true);
        return new Packet[]{rotation, look};
    }

    /**
     * Pairs each of six slot constants with the matching Bukkit equipment item, copied by
     * asNMSCopy, for the real player's entity.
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
        return new PacketPlayOutEntityEquipment(entityPlayer.af(), slots);
    }

    /**
     * Sends one set-slot packet per given index, each with ItemStack.b. Only the player's client
     * is affected, and the server inventory is untouched.
     */
    public void clearItemInHotBar(int... slots){
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        List<Packet<?>> packets = new ArrayList<>();
        for(int i : slots){
            PacketPlayOutSetSlot packet = new PacketPlayOutSetSlot(entityPlayer.bP.j, entityPlayer.bP.k(), i, ItemStack.b);
            packets.add(packet);

        }
        sendPackets(player, packets);
    }

    /**
     * Sends 14 packets to the player's client: indices 36 to 45, then 5 to 8 (i=0 gives 5 and i=3
     * gives 8). It uses -10 where clearItemInHotBar uses bP.k().
     */
    public void clearItemsInHotBar(){
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        List<Packet<?>> packets = new ArrayList<>();
        for(int i = 36; i < 46; i++){
            PacketPlayOutSetSlot packet = new PacketPlayOutSetSlot(entityPlayer.bP.j, -10, i, ItemStack.b);
            packets.add(packet);
        }
        for(int i = 0; i < 4; i++){
            PacketPlayOutSetSlot packet = new PacketPlayOutSetSlot(entityPlayer.bP.j, -10, i+5, ItemStack.b);
            packets.add(packet);
        }
        sendPackets(player, packets);
    }

    /**
     * Targets the fake entity and sends only to the player, so viewer must be set. Slot -1 means
     * the currently equipped items; any other value puts that inventory slot's item in both hands.
     * An off-hand cosmetic, when the API exists and reports one, replaces the off-hand item. The
     * model is not updated here.
     */
    public void changeItemInHandsOfViewer(Hand hand, int slot){
        equipments.clear();
        switch (hand) {
            case ALL -> {
                equipments.add(Pair.of(EnumItemSlot.a, CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInMainHand() : player.getInventory().getItem(slot))));
                if((PlayerAnimatorPlugin.CosmeticAPI != null) && PlayerAnimatorPlugin.CosmeticAPI.hasOffHandCosmetic(player)){
                    equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(PlayerAnimatorPlugin.CosmeticAPI.getOffHandToGesture(player))));
                }
                else
                    equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInOffHand() : player.getInventory().getItem(slot))));
            }
            case MAIN_HAND -> {
                equipments.add(Pair.of(EnumItemSlot.a, CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInMainHand() : player.getInventory().getItem(slot))));
            }
            case OFF_HAND -> {
                if((PlayerAnimatorPlugin.CosmeticAPI != null) && PlayerAnimatorPlugin.CosmeticAPI.hasOffHandCosmetic(player)){
                    equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(PlayerAnimatorPlugin.CosmeticAPI.getOffHandToGesture(player))));
                }
                else
                    equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInOffHand() : player.getInventory().getItem(slot))));
            }
        }
        PacketPlayOutEntityEquipment itemInHand = new PacketPlayOutEntityEquipment(viewer.af(), new ArrayList<>(equipments));
        sendPackets(player, List.of(itemInHand));
    }

    /**
     * Differs from changeItemInHandsOfViewer when an off-hand cosmetic is present: ALL sends only
     * the main hand, and OFF_HAND returns before any packet is sent or changeItem is called. In
     * every other case the packet is sent first and then the model is updated.
     */
    @Override
    public void changeItemInHand(Hand hand, int slot) {
        equipments.clear();
        switch (hand) {
            case ALL -> {
                equipments.add(Pair.of(EnumItemSlot.a, CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInMainHand() : player.getInventory().getItem(slot))));
                if((PlayerAnimatorPlugin.CosmeticAPI != null) && PlayerAnimatorPlugin.CosmeticAPI.hasOffHandCosmetic(player)){
                    // the off hand stays with the cosmetic
                }
                else {
                    equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInOffHand() : player.getInventory().getItem(slot))));
                }
            }
            case MAIN_HAND ->
                equipments.add(Pair.of(EnumItemSlot.a, CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInMainHand() : player.getInventory().getItem(slot))));
            case OFF_HAND -> {
                if((PlayerAnimatorPlugin.CosmeticAPI != null) && PlayerAnimatorPlugin.CosmeticAPI.hasOffHandCosmetic(player)) {
                    return;
                }
                else
                    equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInOffHand() : player.getInventory().getItem(slot))));
            }
        }
        PacketPlayOutEntityEquipment itemInHand = new PacketPlayOutEntityEquipment(viewer.af(), new ArrayList<>(equipments));
        sendPackets(player, List.of(itemInHand));
        playerModel.changeItem(hand, slot);
    }

    /**
     * The buffer is released in finally on both paths, so the callback must finish reading it
     * before it returns. On an exception the stack trace is printed and null is returned.
     */
    private <T> T createDataSerializer(UnsafeFunction<PacketDataSerializer, T> callback){
        final PacketDataSerializer data = new PacketDataSerializer(Unpooled.buffer());
        T result = null;
        try {
            result = callback.apply(data);
        } catch (Exception e){
            e.printStackTrace();
            return result;
        } finally {
            data.release();
        }
        return result;
    }

    /**
     * Uses reflection to write EnumGamemode.d into the declared field "b" of viewer.d's class. On
     * failure it prints the stack trace and leaves viewer unchanged.
     */
    public void viewerSpectator(){
        try {
            Field gameState = viewer.d.getClass().getDeclaredField("b");
            gameState.setAccessible(true);
            gameState.set(viewer.d, EnumGamemode.d);
        } catch (IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the declared field "h" from the connection's runtime class and returns its
     * NetworkManager's m field. Reflection errors are swallowed and give null, which makes
     * sendPackets drop the batch.
     */
    private Channel getPrivateChannel(PlayerConnection playerConnection){
        try {
            Field privateNetworkManager = playerConnection.getClass().getDeclaredField("h");
            privateNetworkManager.setAccessible(true);
            NetworkManager networkManager = (NetworkManager) privateNetworkManager.get(playerConnection);
            return networkManager.m;
        } catch (NoSuchFieldException | IllegalAccessException ignored) { }
        return null;
    }
}
