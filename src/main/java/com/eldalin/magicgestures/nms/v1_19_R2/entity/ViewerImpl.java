/*
 * Stages a third-person view of a gesture for one player. A second player entity is made known to
 * clients through packets and used as the owner's camera, while an invisible donkey from
 * MountedImpl carries the real player. setPlayerModel must run first, because it builds the
 * MountedImpl that spawn and both despawn methods use. spawn then creates the camera entity, seats
 * the player, and sends spawn, metadata and camera packets to the owner and to every other player
 * in the model's getSeenBy list. run keeps the camera placed behind the player's look, and
 * despawn() undoes the setup and clears viewer so the cycle can start again. Every packet goes
 * through sendPackets, which writes straight to each client's Netty pipeline.
 */
package com.eldalin.magicgestures.nms.v1_19_R2.entity;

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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.EnumGamemode;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_19_R2.CraftServer;
import org.bukkit.craftbukkit.v1_19_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_19_R2.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_19_R2.inventory.CraftItemStack;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class ViewerImpl implements Viewer {
    /**
     * The camera entity; it is null before spawn and after despawn(). run and despawn() return
     * early while it is null, but getViewer and both item-change methods dereference it and need
     * spawn to have run.
     */
    private EntityPlayer viewer;
    private MountedImpl mounted;
    /**
     * Shared scratch list, cleared and refilled on each call of changeItemInHandsOfViewer or
     * changeItemInHand.
     */
    private final List<Pair<EnumItemSlot, ItemStack>> equipments = new ArrayList<>();
    private final Player player;
    private PlayerCustomModel playerModel;
    /**
     * The player's invisibility as it was at spawn, passed back to the player entity by despawn().
     */
    private boolean invisible;

    public ViewerImpl(Player player){
        this.player = player;
    }

    @Override
    public void setPlayerModel(PlayerModel playerModel) {
        // The model must be a PlayerCustomModel, or the cast throws. Each call also replaces the
        // MountedImpl, built from the gesture's isCanMove flag.
        this.playerModel = (PlayerCustomModel) playerModel;
        this.mounted = new MountedImpl(this.playerModel.getGesture().isCanMove());
    }

    @Override
    public void spawn() {
        // If viewer and mounted already exist, return.
        if (viewer != null && mounted != null) return;
        // The camera entity and the mount both start at the player's current location.
        Location location = player.getLocation();
        MinecraftServer server = ((CraftServer) Bukkit.getServer()).getServer();
        WorldServer world = ((CraftWorld) player.getWorld()).getHandle();
        // Every spawn makes a fresh random UUID with an empty name, so each camera entity gets its
        // own profile.
        GameProfile gameProfile = new GameProfile(UUID.randomUUID(), "");
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        viewer = new EntityPlayer(server, world, gameProfile);
        viewer.b(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        viewer.m(true);
        // This must follow the construction above, because viewerSpectator reflects into a field
        // of viewer.
        viewerSpectator();
        viewer.j(true);

        // Creates the mount before seating the player on it; the boolean that Tamed returns is
        // ignored.
        mounted.createMounted(location);
        mounted.Tamed(player);

        DataWatcher playerData = entityPlayer.al();
        // Captured before the next line changes the real player's entity, so that despawn() can
        // hand the original value back.
        invisible = player.isInvisible();
        entityPlayer.j(true);

        PacketPlayOutSpawnEntity mountedSpawn = new PacketPlayOutSpawnEntity(mounted.getMounted());
        PacketPlayOutEntityMetadata mountedMetadata = new PacketPlayOutEntityMetadata(mounted.getMounted().ah(), mounted.getMounted().al().c());
        ClientboundPlayerInfoUpdatePacket viewerSpawn = new ClientboundPlayerInfoUpdatePacket(ClientboundPlayerInfoUpdatePacket.a.a, viewer);
        PacketPlayOutNamedEntitySpawn viewerNamed = new PacketPlayOutNamedEntitySpawn(viewer);
        ClientboundPlayerInfoUpdatePacket viewerDisplay = new ClientboundPlayerInfoUpdatePacket(ClientboundPlayerInfoUpdatePacket.a.c, viewer);
        PacketPlayOutEntityMetadata viewerMetadata = new PacketPlayOutEntityMetadata(viewer.ah(), viewer.al().c());
        PacketPlayOutEntityMetadata playerMetadata = new PacketPlayOutEntityMetadata(entityPlayer.ah(), playerData.c());

        // Camera putting the player in a view.
        PacketPlayOutCamera viewerCam = new PacketPlayOutCamera(viewer);

        // Only other players get this destroy packet for the real player's entity id; the owner
        // keeps their own entity.
        PacketPlayOutEntityDestroy playerDestroy = new PacketPlayOutEntityDestroy(entityPlayer.ah());

        // The camera packet goes last, after the viewer entity it points to has been added,
        // spawned and given metadata on the owner's client.
        sendPackets(player, Arrays.asList(playerMetadata, mountedSpawn, mountedMetadata, viewerSpawn, viewerNamed, viewerDisplay, viewerMetadata, viewerCam));
        for(Player p : playerModel.getSeenBy()){
            if(p.getUniqueId() == player.getUniqueId()) continue;
            sendPackets(p, Arrays.asList(playerDestroy, playerMetadata, mountedSpawn, mountedMetadata));
        }
        // After the slots are emptied, the viewer is given the items the player holds right now
        // (slot -1).
        clearItemsInHotBar();
        changeItemInHandsOfViewer(Hand.ALL, -1);
    }

    @Override
    public void despawn(Player player) {
        EntityPlayer entityPlayer = ((CraftPlayer) this.player).getHandle();
        PacketPlayOutNamedEntitySpawn playerSpawn = new PacketPlayOutNamedEntitySpawn(entityPlayer);
        PacketPlayOutEntityDestroy mountedDestroy = new PacketPlayOutEntityDestroy(mounted.getMounted().ah());
        PacketPlayOutEntityMetadata playerMetadata = new PacketPlayOutEntityMetadata(entityPlayer.ah(), entityPlayer.al().c());
        sendPackets(player, List.of(mountedDestroy, playerSpawn, playerMetadata));
    }

    @Override
    public void despawn() {
        // this method is going to despawn both viewer and mounted entity + return viewer camera to player eyes.
        if (viewer == null) return;
        MagicGestures plugin = MagicGestures.getInstance();
        Location location = player.getLocation();
        // The player is raised 0.1 blocks and turned back to the model's base yaw and pitch. The
        // teleport runs in a later tick through the scheduler, while the packets below are sent at
        // once.
        location.add(0, 0.1, 0);
        location.setYaw(playerModel.getBaseYaw());
        location.setPitch(playerModel.getBasePitch());
        plugin.getServer().getScheduler().runTask(plugin, () -> player.teleport(location));
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        DataWatcher playerData = entityPlayer.al();
        // Passes back the flag captured in spawn.
        entityPlayer.j(invisible);

        PacketPlayOutEntityDestroy remove = new PacketPlayOutEntityDestroy(mounted.getMounted().ah(), viewer.ah());
        PacketPlayOutEntityMetadata playerMetadata = new PacketPlayOutEntityMetadata(entityPlayer.ah(), playerData.c());
        PacketPlayOutCamera returnCamera = new PacketPlayOutCamera(entityPlayer);
        PacketPlayOutMount mount = new PacketPlayOutMount(mounted.getMounted());
        ClientboundPlayerInfoRemovePacket viewerOffTab = new ClientboundPlayerInfoRemovePacket(List.of(viewer.getBukkitEntity().getUniqueId()));
        // This container-contents packet for the owner replaces the empty slots that
        // clearItemsInHotBar sent at spawn.
        PacketPlayOutWindowItems updateContainer = new PacketPlayOutWindowItems(entityPlayer.bU.j, entityPlayer.bU.j(), entityPlayer.bU.c(), ItemStack.b);

        PacketPlayOutNamedEntitySpawn playerSpawn = new PacketPlayOutNamedEntitySpawn(entityPlayer);
        // Return the camera to the player and destroy the mounted horse entity.
        sendPackets(player, Arrays.asList(viewerOffTab, returnCamera, mount, remove, playerMetadata, updateContainer));
        for(Player p : playerModel.getSeenBy()){
            if(p.getUniqueId() == player.getUniqueId()) continue;
            // Other viewers get the destroy first, then the real player respawned with metadata,
            // and finally the player's current equipment, so held items and armour show again.
            sendPackets(p, List.of(remove, mount, playerSpawn, playerMetadata, getBackEquipment()));
        }
        // The mount entity is removed in a later tick. Setting viewer to null turns run and
        // despawn() into no-ops, and lets spawn build a new camera with the same MountedImpl.
        mounted.removeMounted();
        viewer = null;
    }

    @Override
    public void run() {
        if (viewer == null) return;
        // Location.add changes loc in place and returns it, so loc and front are the same object.
        // Its point moves 3.5 blocks opposite the look direction, while yaw and pitch stay
        // unchanged. For example, a player at x=10 looking along +X gives x=6.5.
        Location loc = player.getLocation().clone();
        Vector direction = loc.getDirection().multiply(-3.5);
        Location front = loc.add(direction);

        viewer.b(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());

        // Converts degrees to a byte: yaw*256/360 is truncated to int, then to byte. Yaw 90 gives
        // 64; yaw 270 gives 192, which wraps to -64.
        PacketPlayOutEntityHeadRotation viewerHeadRotation = new PacketPlayOutEntityHeadRotation(viewer, (byte) ((int) (front.getYaw() * 256.0f / 360.0f)));

        PacketPlayOutEntity.PacketPlayOutEntityLook viewerLook = new PacketPlayOutEntity.PacketPlayOutEntityLook(viewer.ah(),
                (byte) ((int) (front.getYaw() * 256.0f / 360.0f)), (byte) ((int) (front.getPitch() * 256.0f / 360.0f)), true);

        PacketPlayOutEntityTeleport viewerTeleport = new PacketPlayOutEntityTeleport(viewer);
        // Only the owner receives these camera updates.
        sendPackets(player, Arrays.asList(viewerHeadRotation, viewerLook, viewerTeleport));
    }

    /**
     * Packets are written to the pipeline one by one and flushed once at the end. If the channel
     * is null or unregistered, nothing is sent and no error is raised.
     */
    private void sendPackets(Player player, List<Packet<?>> packets){
        Channel channel = ((CraftPlayer) player).getHandle().b.a().m;
        if (channel == null) {
            return;
        }
        if (!channel.isRegistered()) {
            return;
        }
        ChannelPipeline pipeline = channel.pipeline();
        for (Packet<?> packet : packets) {
            pipeline.write(packet);
        }
        pipeline.flush();
    }

    public org.bukkit.entity.Entity getViewer(){
        return viewer.getBukkitEntity();
    }

    @Override
    public MountedImpl getMounted() {
        return mounted;
    }

    /**
     * Fills a fresh serializer with the ah() values of mounted and entity, the latter inside a
     * one-element array, and builds a PacketPlayOutMount from it. Returns null if building throws,
     * because createDataSerializer catches the exception.
     */
    public PacketPlayOutMount mountedPacket(net.minecraft.world.entity.Entity mounted, net.minecraft.world.entity.Entity entity) {
        return createDataSerializer(packetDataSerializer -> {
            packetDataSerializer.d(mounted.ah());
            packetDataSerializer.a(new int[]{entity.ah()});
            return new PacketPlayOutMount(packetDataSerializer);
        });
    }

    @Override
    public void rotateMounted(boolean rotation){
        playerModel.setRotate(rotation);
    }

    @Override
    public void moveMounted(){
        if(mounted == null) return;
        double speed = playerModel.getGesture().getMoveSpeed();
        double gravity = 0.08D;

        Location playerLoc = player.getLocation().clone();
        // The look vector is scaled to speed, then its Y is replaced with the mount's current
        // vertical velocity. So the horizontal push shrinks when the player looks up or down. At
        // speed 0.3 and pitch 45°, the horizontal part is about 0.21.
        Vector direction = playerLoc.getDirection().normalize().multiply(speed);
        // Keep the horse's current vertical velocity so gravity still applies.
        Vector velocity = direction.setY(mounted.getMountedBukkit().getVelocity().getY());
        mounted.getMountedBukkit().setVelocity(velocity);
    }


    /**
     * Builds a head-rotation packet and a look packet for the real player from the model's base
     * yaw and pitch, using the same degree-to-byte conversion as run.
     */
    private Packet<?>[] getHeadRotation(){
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        PacketPlayOutEntityHeadRotation rotation = new PacketPlayOutEntityHeadRotation(entityPlayer, (byte)((int)(playerModel.getBaseYaw() * 256.0f / 360.0f)));
        PacketPlayOutEntity.PacketPlayOutEntityLook look = new PacketPlayOutEntity.PacketPlayOutEntityLook(entityPlayer.ah(),
                (byte) ((int) (playerModel.getBaseYaw() * 256.0f / 360.0f)), (byte) ((int) (playerModel.getBasePitch() * 256.0f / 360.0f)), true);
        return new Packet[] {rotation, look};
    }

    /**
     * Pairs six slot constants with the matching Bukkit getters, main hand through helmet, and
     * copies each current item into an equipment packet for the real player.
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

        return new PacketPlayOutEntityEquipment(entityPlayer.ah(), slots);
    }

    /**
     * Sends one empty-item slot packet per given index. With no arguments, an empty list is
     * flushed and nothing changes.
     */
    public void clearItemInHotBar(int... slots){
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        List<Packet<?>> packets = new ArrayList<>();
        for(int slot : slots){
            packets.add(new PacketPlayOutSetSlot(entityPlayer.bU.j, entityPlayer.bU.k(), slot, ItemStack.b));
        }
        sendPackets(player, packets);
    }

    /**
     * Sends 14 empty-item packets, for indices 36 to 45 and then 5 to 8. These use a fixed -10
     * where clearItemInHotBar uses the bU.k() value.
     */
    public void clearItemsInHotBar(){
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        List<Packet<?>> packets = new ArrayList<>();
        for(int i = 36; i < 46; i++){
            PacketPlayOutSetSlot packet = new PacketPlayOutSetSlot(entityPlayer.bU.j, -10, i, ItemStack.b);
            packets.add(packet);
        }
        for(int i = 0; i < 4; i++){
            PacketPlayOutSetSlot packet = new PacketPlayOutSetSlot(entityPlayer.bU.j, -10, i + 5, ItemStack.b);
            packets.add(packet);
        }
        sendPackets(player, packets);
    }


    /**
     * With slot -1, the items come from what the player holds right now; otherwise the item in
     * that inventory slot fills both hands under ALL. The off hand takes the cosmetic item
     * whenever the cosmetic API reports one. The result is sent only to the owner, as equipment on
     * the camera entity.
     */
    public void changeItemInHandsOfViewer(Hand hand, int slot){
        equipments.clear();
        switch (hand){
            case ALL -> {
                equipments.add(Pair.of(EnumItemSlot.a, CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInMainHand() : player.getInventory().getItem(slot))));
                if(PlayerAnimatorPlugin.CosmeticAPI != null && PlayerAnimatorPlugin.CosmeticAPI.hasOffHandCosmetic(player)){
                    equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(PlayerAnimatorPlugin.CosmeticAPI.getOffHandToGesture(player))));
                }else
                    equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInOffHand() : player.getInventory().getItem(slot))));
            }
            case MAIN_HAND -> equipments.add(Pair.of(EnumItemSlot.a, CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInMainHand() : player.getInventory().getItem(slot))));
            case OFF_HAND -> {
                if(PlayerAnimatorPlugin.CosmeticAPI != null && PlayerAnimatorPlugin.CosmeticAPI.hasOffHandCosmetic(player)){
                    equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(PlayerAnimatorPlugin.CosmeticAPI.getOffHandToGesture(player))));
                }else
                    equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInOffHand() : player.getInventory().getItem(slot))));
            }
        }
        // The packet gets its own copy of the list, so the next call can clear the shared field
        // without touching it.
        PacketPlayOutEntityEquipment itemInHand = new PacketPlayOutEntityEquipment(viewer.ah(), new ArrayList<>(equipments));
        sendPackets(player, List.of(itemInHand));
    }

    /**
     * Same item rules as changeItemInHandsOfViewer, except that an off-hand cosmetic skips the off
     * hand. Under ALL only the main hand is sent, while OFF_HAND returns before any packet is sent
     * and before the model is told.
     */
    @Override
    public void changeItemInHand(Hand hand, int slot){
        equipments.clear();
        switch (hand){
            case ALL -> {
                equipments.add(Pair.of(EnumItemSlot.a, CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInMainHand() : player.getInventory().getItem(slot))));
                if(PlayerAnimatorPlugin.CosmeticAPI != null && PlayerAnimatorPlugin.CosmeticAPI.hasOffHandCosmetic(player)){
                    break;
                }else
                    equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInOffHand() : player.getInventory().getItem(slot))));
            }
            case MAIN_HAND -> equipments.add(Pair.of(EnumItemSlot.a, CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInMainHand() : player.getInventory().getItem(slot))));
            case OFF_HAND -> {
                if(PlayerAnimatorPlugin.CosmeticAPI != null && PlayerAnimatorPlugin.CosmeticAPI.hasOffHandCosmetic(player)) return;
                equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInOffHand() : player.getInventory().getItem(slot))));
            }
        }
        PacketPlayOutEntityEquipment itemInHand = new PacketPlayOutEntityEquipment(viewer.ah(), new ArrayList<>(equipments));
        sendPackets(player, List.of(itemInHand));
        // Runs after the packet is sent, so the model learns the same hand and slot that the
        // camera shows.
        playerModel.changeItem(hand, slot);
    }

    /**
     * Wraps a new unpooled buffer, applies the callback, and always releases the buffer in
     * finally. If the callback throws, the stack trace is printed and null is returned.
     */
    private <T> T createDataSerializer(UnsafeFunction<PacketDataSerializer, T> callback) {
        PacketDataSerializer data = new PacketDataSerializer(Unpooled.buffer());

        T result = null;
        try {
            result = callback.apply(data);
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            data.release();
        }
        return result;
    }

    /**
     * Uses reflection to write EnumGamemode.d into the field named "b" of viewer.d. If the field
     * is missing or cannot be accessed, it prints the stack trace and goes on, leaving that field
     * as it was.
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

}
