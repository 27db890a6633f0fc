/*
 * Stages a gesture for one player using client packets: spawn() builds a server-side player copy
 * with a random profile and a mount from MountedImpl. It sends the owner packets that show the
 * mount and the copy, then moves the owner's camera onto the copy, and it tells the model's other
 * watchers to drop the real player and show the mount. Between spawn and despawn, run() places the
 * copy behind the owner each call, moveMounted() pushes the mount along the look direction, and
 * the hand methods dress the copy with items. despawn() reverses the view: it returns the camera,
 * removes both entities, respawns the real player for watchers and teleports the owner to the
 * model's base angles. setPlayerModel must be called before spawn, and the viewer and mounted
 * fields are the state every method shares.
 */
package com.eldalin.magicgestures.nms.v1_20_R1.entity;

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
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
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
import org.bukkit.craftbukkit.v1_20_R1.CraftServer;
import org.bukkit.craftbukkit.v1_20_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_20_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_20_R1.inventory.CraftItemStack;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class ViewerImpl implements Viewer {
    /**
     * Fake player the owner's camera follows; it is null until spawn and again after despawn(),
     * which is what run() and despawn() check.
     */
    private EntityPlayer viewer;
    /**
     * Replaced by each setPlayerModel call; despawn() removes its entity but keeps the object, so
     * spawn()'s guard skips only when viewer is also set.
     */
    private MountedImpl mounted;
    /**
     * Scratch list shared by both hand methods; each clears it first and passes a copy to the
     * packet, so a later clear cannot alter a built packet.
     */
    private final List<Pair<EnumItemSlot, ItemStack>> equipments = new ArrayList<>();
    private final Player player;
    private PlayerCustomModel playerModel;
    /**
     * The owner's invisibility as read at spawn, written back by despawn().
     */
    private boolean invisible;

    public ViewerImpl(Player player) {
        this.player = player;
    }

    @Override
    public void setPlayerModel(PlayerModel playerModel) {
        // Throws ClassCastException for any model that is not a PlayerCustomModel; the gesture's
        // can-move flag is fixed into the new MountedImpl here.
        this.playerModel = (PlayerCustomModel) playerModel;
        this.mounted = new MountedImpl(this.playerModel.getGesture().isCanMove());
    }

    @Override
    public void spawn() {
        // Does nothing while a copy is already up; mounted is used below without a check, so
        // setPlayerModel must have run first.
        if(viewer != null && mounted != null) return;
        Location location = player.getLocation();
        MinecraftServer server = ((CraftServer) Bukkit.getServer()).getServer();
        WorldServer world = ((CraftWorld) player.getWorld()).getHandle();

        // A random UUID keeps the copy from sharing a profile with a real player; the name is left
        // empty.
        GameProfile gameProfile = new GameProfile(UUID.randomUUID(), "");

        EntityPlayer entityPlayer = ((CraftPlayer)player).getHandle();

        viewer = new EntityPlayer(server, world, gameProfile);
        // The copy starts at the owner's exact coordinates and angles; run() moves it afterwards.
        viewer.b(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());

        viewer.m(true);

        // Runs before the info-update packets below are built from viewer.
        viewerSpectator();

        viewer.j(true);
        // The mount is created and tied to the owner before any packet is built, since the spawn
        // and metadata packets below read its entity.
        mounted.createMounted(location);
        mounted.Tamed(player);

        // 0x20 is the invisible entity flag; only it is set, and despawn puts back what the player had
        DataWatcher playerData = entityPlayer.aj();
        // Saved before the owner's handle is changed on the next line, so despawn() can put the
        // old value back.
        invisible = player.isInvisible();
        entityPlayer.j(true);

        PacketPlayOutSpawnEntity mountedSpawn = new PacketPlayOutSpawnEntity(mounted.getMounted());
        PacketPlayOutEntityMetadata mountedMetadata = new PacketPlayOutEntityMetadata(mounted.getMounted().af(), mounted.getMounted().aj().c());

        // The info update for viewer goes out before its named spawn, because the client needs the
        // profile entry before it can show a player entity.
        ClientboundPlayerInfoUpdatePacket viewerSpawn = new ClientboundPlayerInfoUpdatePacket(ClientboundPlayerInfoUpdatePacket.a.a, viewer);
        PacketPlayOutNamedEntitySpawn viewerNamed = new PacketPlayOutNamedEntitySpawn(viewer);
        ClientboundPlayerInfoUpdatePacket viewerDisplay = new ClientboundPlayerInfoUpdatePacket(ClientboundPlayerInfoUpdatePacket.a.c, viewer);
        PacketPlayOutEntityMetadata viewerMetadata = new PacketPlayOutEntityMetadata(viewer.af(), viewer.aj().c());
        // Built only after the owner's handle was changed above.
        PacketPlayOutEntityMetadata playerMetadata = new PacketPlayOutEntityMetadata(entityPlayer.af(), playerData.c());
        PacketPlayOutCamera viewerCam = new PacketPlayOutCamera(viewer);
        PacketPlayOutEntityDestroy playerDestroy = new PacketPlayOutEntityDestroy(entityPlayer.af());

        // Owner order: own metadata, the mount with its metadata, then the copy's profile, spawn,
        // display update and metadata, and the camera switch last, so the camera targets an entity
        // the client already has.
        sendPackets(player, Arrays.asList(playerMetadata, mountedSpawn, mountedMetadata, viewerSpawn, viewerNamed, viewerDisplay, viewerMetadata, viewerCam));

        for (Player p : playerModel.getSeenBy()) {
            if(p.getUniqueId() == player.getUniqueId()) continue;
            // Watchers get the real player destroyed while the mount appears; they are never sent
            // the copy or the camera packet.
            sendPackets(p, Arrays.asList(playerDestroy, playerMetadata, mountedSpawn, mountedMetadata));
        }
        // This is client-side only: despawn()'s container resend shows the real slots again.
        clearItemsInHotBar();
        // -1 means the owner's currently held items are copied onto viewer.
        changeItemInHandsOfViewer(Hand.ALL, -1);
    }

    @Override
    public void despawn(Player player) {
        // Uses the stored owner; the parameter is only the recipient.
        EntityPlayer entityPlayer = ((CraftPlayer)this.player).getHandle();
        PacketPlayOutNamedEntitySpawn playerSpawn = new PacketPlayOutNamedEntitySpawn(entityPlayer);

        PacketPlayOutEntityDestroy mountedDestroy = new PacketPlayOutEntityDestroy(mounted.getMounted().af());

        PacketPlayOutEntityMetadata playerMetadata = new PacketPlayOutEntityMetadata(entityPlayer.af(), entityPlayer.aj().c());
        // Shows one watcher the owner again and removes the mount; viewer needs no removal here
        // because watchers were never sent it.
        sendPackets(player, List.of(mountedDestroy, playerSpawn, playerMetadata));
    }

    @Override
    public void despawn() {
        MagicGestures plugin = MagicGestures.getInstance();
        Location location = player.getLocation();
        // Lifts the target 0.1 above the feet and resets it to the model's base angles.
        location.add(0, 0.1, 0);
        location.setYaw(playerModel.getBaseYaw());
        location.setPitch(playerModel.getBasePitch());
        // Scheduled on the main thread, so the teleport runs on a later tick and still happens
        // when viewer is already null below.
        plugin.getServer().getScheduler().runTask(plugin, () -> player.teleport(location));
        if(viewer == null) return;
        EntityPlayer entityPlayer = ((CraftPlayer)player).getHandle();
        DataWatcher playerData = entityPlayer.aj();
        // Only the invisible flag is restored; the other flags are left as they are.
        entityPlayer.j(invisible);

        // One destroy packet removes both mount and copy and is shared by the owner and every
        // watcher.
        PacketPlayOutEntityDestroy remove = new PacketPlayOutEntityDestroy(mounted.getMounted().af(), viewer.af());
        PacketPlayOutEntityMetadata playerMetadata = new PacketPlayOutEntityMetadata(entityPlayer.af(), playerData.c());

        PacketPlayOutCamera returnCamera = new PacketPlayOutCamera(entityPlayer);
        PacketPlayOutMount mount = new PacketPlayOutMount(mounted.getMounted());

        ClientboundPlayerInfoRemovePacket viewerOffTab = new ClientboundPlayerInfoRemovePacket(List.of(viewer.getBukkitEntity().getUniqueId()));
        // Resends the owner's whole container with its current state id, undoing the blanking done
        // by clearItemsInHotBar.
        PacketPlayOutWindowItems updateContainer = new PacketPlayOutWindowItems(entityPlayer.bR.j, entityPlayer.bR.j(), entityPlayer.bR.c(), ItemStack.b);
        PacketPlayOutNamedEntitySpawn playerSpawn = new PacketPlayOutNamedEntitySpawn(entityPlayer);

        // The camera returns before the copy is destroyed, so the owner's view never points at a
        // missing entity.
        sendPackets(player, Arrays.asList(viewerOffTab, returnCamera, mount, remove, playerMetadata, updateContainer));

        for (Player p : playerModel.getSeenBy()) {
            if(p.getUniqueId() == player.getUniqueId()) continue;
            // Watchers also get the owner's six equipment slots, since a fresh player spawn
            // carries no gear.
            sendPackets(p, List.of(remove, mount, playerSpawn, playerMetadata, getBackEquipment()));
        }
        mounted.removeMounted();
        // Clearing viewer lets spawn() run again and turns run() into a no-op.
        viewer = null;
    }

    @Override
    public void run() {
        if(viewer == null) return;
        // Cloned so the owner's own Location is not shifted.
        Location loc = player.getLocation().clone();
        Vector direction = loc.getDirection().multiply(-3.5);
        // Location.add changes loc in place and returns it, so loc and front are one point 3.5
        // blocks against the look direction; with yaw 0 and pitch 0 that is 3.5 blocks toward
        // negative z.
        Location front = loc.add(direction);

        viewer.b(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());

        // Angles become protocol bytes of 256 steps per turn: yaw 90 gives 64, and yaw 270 gives
        // 192, which the byte cast wraps to -64, the same heading.
        PacketPlayOutEntityHeadRotation viewerHeadRotation = new PacketPlayOutEntityHeadRotation(viewer, (byte) ((int) (front.getYaw() * 256.0F / 360.0F)));
        PacketPlayOutEntity.PacketPlayOutEntityLook viewerLook = new PacketPlayOutEntity.PacketPlayOutEntityLook(viewer.af(), (byte) ((int) (front.getYaw() * 256.0F / 360.0F)), (byte) ((int) (front.getPitch() * 256.0F / 360.0F)), true);
        PacketPlayOutEntityTeleport viewerTeleport = new PacketPlayOutEntityTeleport(viewer);

        sendPackets(player, Arrays.asList(viewerHeadRotation, viewerLook, viewerTeleport));
    }

    /**
     * Writes the packets to the pipeline in list order and flushes once; if there is no channel or
     * it is not registered, the whole batch is dropped silently.
     */
    private void sendPackets(Player player, List<Packet<?>> packets){

        Channel channel = getPrivateChannel(((CraftPlayer)player).getHandle().c);
        if (channel == null) {
            return;
        }
        if (!channel.isRegistered()) {
            return;
        }

        ChannelPipeline pipeline = channel.pipeline();
        for(Packet<?> packet : packets){
            pipeline.write(packet);
        }
        pipeline.flush();
    }

    public org.bukkit.entity.Entity getViewer() {
        // viewer is null outside spawn and despawn, so this throws then.
        return viewer.getBukkitEntity();
    }

    @Override
    public MountedImpl getMounted() {
        return mounted;
    }

    /**
     * Writes mounted's id and then an array holding only entity's id, builds the packet by reading
     * that buffer back, and returns null if the callback throws.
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

    @Override
    public void moveMounted() {
        if(mounted == null) return;
        // Speed is read from the gesture on each call and applied as velocity, not as a position
        // change.
        double speed = playerModel.getGesture().getMoveSpeed();
        double gravity = 0.08;
        Location playerLoc = player.getLocation().clone();

        Vector direction = playerLoc.getDirection().normalize().multiply(speed);
        // Only the horizontal part follows the look: at pitch 60 the unit direction has horizontal
        // length 0.5, so speed 0.4 yields 0.2 of horizontal travel, while the mount keeps its own
        // vertical speed.
        Vector velocity = direction.setY(mounted.getMountedBukkit().getVelocity().getY());
        mounted.getMountedBukkit().setVelocity(velocity);
    }

    private Packet<?>[] getHeadRotation(){
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        // Uses the same 256-per-turn scale as run(): base yaw 180 gives 128, which the byte cast
        // turns into -128.
        PacketPlayOutEntityHeadRotation rotation = new PacketPlayOutEntityHeadRotation(entityPlayer, (byte) ((int) (playerModel.getBaseYaw() * 256.0F / 360.0F)));
        PacketPlayOutEntity.PacketPlayOutEntityLook look = new PacketPlayOutEntity.PacketPlayOutEntityLook(entityPlayer.af(), (byte) ((int) (playerModel.getBaseYaw() * 256.0F / 360.0F)), (byte) ((int) (playerModel.getBasePitch() * 256.0F / 360.0F)), true);
        return new Packet[]{rotation, look};
    }

    private PacketPlayOutEntityEquipment getBackEquipment(){
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        List<Pair<EnumItemSlot, ItemStack>> slots = new ArrayList<>();
        // Copies all six of the owner's equipped items into server stacks for a single equipment
        // packet.
        slots.add(Pair.of(EnumItemSlot.a, CraftItemStack.asNMSCopy(player.getEquipment().getItemInMainHand())));
        slots.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(player.getEquipment().getItemInOffHand())));
        slots.add(Pair.of(EnumItemSlot.c, CraftItemStack.asNMSCopy(player.getEquipment().getBoots())));
        slots.add(Pair.of(EnumItemSlot.d, CraftItemStack.asNMSCopy(player.getEquipment().getLeggings())));
        slots.add(Pair.of(EnumItemSlot.e, CraftItemStack.asNMSCopy(player.getEquipment().getChestplate())));
        slots.add(Pair.of(EnumItemSlot.f, CraftItemStack.asNMSCopy(player.getEquipment().getHelmet())));
        return new PacketPlayOutEntityEquipment(entityPlayer.af(), slots);
    }

    public void clearItemInHotBar(int ... slots) {
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        List<Packet<?>> packets = new ArrayList<>();
        for(int slot : slots) {
            // One set-slot packet per given slot, each with the container's current state id; no
            // slots means only an empty flush.
            packets.add(new PacketPlayOutSetSlot(entityPlayer.bR.j, entityPlayer.bR.k(), slot, ItemStack.b));
        }
        sendPackets(player, packets);
    }

    public void clearItemsInHotBar(){
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        List<Packet<?>> packets = new ArrayList<>();
        // Ten packets for slots 36 to 45 and four for 5 to 8, all in the owner's inventory window.
        for (int i = 36; i < 46; i++) {
            PacketPlayOutSetSlot packet = new PacketPlayOutSetSlot(entityPlayer.bR.j, -10, i, ItemStack.b);
            packets.add(packet);
        }
        for (int i = 0; i < 4; i++) {
            PacketPlayOutSetSlot packet = new PacketPlayOutSetSlot(entityPlayer.bR.j, -10, i+5, ItemStack.b);
            packets.add(packet);
        }
        sendPackets(player, packets);
    }

    public void changeItemInHandsOfViewer(Hand hand, int slot) {
        equipments.clear();
        switch (hand) {
            case ALL -> {
                // With slot -1 the held items are used; any other slot puts that inventory item in
                // the main hand and, without an off-hand cosmetic, in the off hand as well.
                equipments.add(Pair.of(EnumItemSlot.a, CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInMainHand() : player.getInventory().getItem(slot))));
                // When the cosmetic API is loaded and reports an off-hand cosmetic, the copy shows
                // the cosmetic item rather than the off-hand item.
                if(PlayerAnimatorPlugin.CosmeticAPI != null && PlayerAnimatorPlugin.CosmeticAPI.hasOffHandCosmetic(player)) {
                    equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(PlayerAnimatorPlugin.CosmeticAPI.getOffHandToGesture(player))));
                }else{
                    equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInOffHand() : player.getInventory().getItem(slot))));
                }
            }
            case MAIN_HAND -> {
                equipments.add(Pair.of(EnumItemSlot.a, CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInMainHand() : player.getInventory().getItem(slot))));
            }
            case OFF_HAND -> {
                if (PlayerAnimatorPlugin.CosmeticAPI != null && PlayerAnimatorPlugin.CosmeticAPI.hasOffHandCosmetic(player)) {
                    equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(PlayerAnimatorPlugin.CosmeticAPI.getOffHandToGesture(player))));
                }else{
                    equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInOffHand() : player.getInventory().getItem(slot))));
                }
            }
        }
        // viewer must exist here; spawn() calls this only after creating it.
        PacketPlayOutEntityEquipment itemInHand = new PacketPlayOutEntityEquipment(viewer.af(), new ArrayList<>(equipments));
        sendPackets(player, List.of(itemInHand));
    }

    /**
     * Unlike changeItemInHandsOfViewer, this never puts the cosmetic on the copy, and it also
     * passes hand and slot on to the model; an off-hand change under a cosmetic returns before any
     * packet or model call.
     */
    @Override
    public void changeItemInHand(Hand hand, int slot){
        equipments.clear();
        switch (hand) {
            case ALL -> {
                equipments.add(Pair.of(EnumItemSlot.a, CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInMainHand() : player.getInventory().getItem(slot))));
                // the off hand is left alone while a cosmetic occupies it
                if(!(PlayerAnimatorPlugin.CosmeticAPI != null && PlayerAnimatorPlugin.CosmeticAPI.hasOffHandCosmetic(player))) {
                    equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInOffHand() : player.getInventory().getItem(slot))));
                }
            }
            case MAIN_HAND -> {
                equipments.add(Pair.of(EnumItemSlot.a, CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInMainHand() : player.getInventory().getItem(slot))));
            }
            case OFF_HAND -> {
                if (PlayerAnimatorPlugin.CosmeticAPI != null && PlayerAnimatorPlugin.CosmeticAPI.hasOffHandCosmetic(player)) return;
                equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInOffHand() : player.getInventory().getItem(slot))));
            }
        }
        PacketPlayOutEntityEquipment itemInHand = new PacketPlayOutEntityEquipment(viewer.af(), new ArrayList<>(equipments));
        sendPackets(player, List.of(itemInHand));
        playerModel.changeItem(hand, slot);
    }

    private <T> T createDataSerializer(UnsafeFunction<PacketDataSerializer, T> callback) {
        // Each call gets a fresh unpooled buffer, released in finally after the callback, so the
        // callback must be done reading it before it returns.
        PacketDataSerializer data = new PacketDataSerializer(Unpooled.buffer());
        T result;
        try {
            result = callback.apply(data);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception prints its trace and gives null to the caller.
            return null;
        } finally {
            data.release();
        }
        return result;
    }

    /**
     * If reflection fails, the trace is printed and the copy's game mode is left as it was.
     */
    public void viewerSpectator() {
        try {
            // sets the game mode field of the viewer's game mode manager directly, to spectator
            Field gameState = viewer.e.getClass().getDeclaredField("b");
            gameState.setAccessible(true);

            gameState.set(viewer.e, EnumGamemode.d);
        } catch (IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the owner's Netty channel. When the plugin named below is enabled, its static
     * getConnection is called reflectively with the connection's player, and any failure becomes a
     * RuntimeException. Otherwise the private field "h" is read, and a failure yields null, which
     * sendPackets treats as no channel.
     */
    private Channel getPrivateChannel(PlayerConnection playerConnection){
        MagicGestures plugin = MagicGestures.getInstance();
        if(plugin.getServer().getPluginManager().isPluginEnabled("Denizen")){
            String className="com.denizenscript.denizen.nms.v1_20.impl.network.handlers.DenizenNetworkManagerImpl";
            String methodName="getConnection";
            try {
                Class<?> clazz = Class.forName(className);
                Class<?>[] typeParameters = new Class<?>[]{EntityPlayer.class};
                Method method = clazz.getMethod(methodName, typeParameters);
                Object[] parameters = new Object[]{playerConnection.b};
                NetworkManager result = (NetworkManager) method.invoke(null,parameters);
                return result.m;
            } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        try {
            Field privateNetworkManager = playerConnection.getClass().getDeclaredField("h");
            privateNetworkManager.setAccessible(true);

            NetworkManager networkManager = (NetworkManager) privateNetworkManager.get(playerConnection);

            return networkManager.m;

        } catch (NoSuchFieldException | IllegalAccessException e) {
            return null;
        }
    }
}
