/*
 * Gives one player a third-person view while a gesture plays, by showing that player a fake,
 * invisible spectator player as the camera and a mount entity that the real player rides.
 * setPlayerModel must run first, since it builds the mount that spawn uses. spawn sets up the fake
 * player and the mount and sends the packets, and run then keeps the camera 3.5 blocks behind the
 * player. despawn reverses all of it. Every packet goes out through sendPackets, and only to the
 * owner or to the model's seen-by players, so the server world never holds the fake player.
 */
package com.eldalin.magicgestures.nms.v1_17_R1.entity;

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
import org.bukkit.craftbukkit.v1_17_R1.CraftServer;
import org.bukkit.craftbukkit.v1_17_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_17_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_17_R1.inventory.CraftItemStack;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * Packet-level viewer for a single player; the fake EntityPlayer is never added to the world and
 * is known only to the owner's client through the packets sent here.
 */
public class ViewerImpl implements Viewer {

    /**
     * Null before spawn and after despawn; run and despawn() return early while it is null, and
     * spawn may run again once it is cleared.
     */
    private EntityPlayer viewer;
    /**
     * Rebuilt on every setPlayerModel call and not cleared by despawn, so the spawn guard relies
     * on viewer being null to allow a respawn.
     */
    private MountedImpl mounted;
    /**
     * Shared scratch list that both hand-change methods clear and refill; each packet gets its own
     * copy of it.
     */
    private final List<com.mojang.datafixers.util.Pair<EnumItemSlot, ItemStack>> equipments = new ArrayList<>();
    private final Player player;
    private PlayerCustomModel playerModel;
    /**
     * The owner's invisibility before spawn forced it on, put back by despawn().
     */
    private boolean invisible;

    public ViewerImpl(Player player) {
        this.player = player;
    }

    @Override
    public void setPlayerModel(PlayerModel playerModel){
        this.playerModel = (PlayerCustomModel) playerModel;
        // The mount takes the gesture's canMove flag, so a new model also gets a new mount.
        this.mounted = new MountedImpl(this.playerModel.getGesture().isCanMove());
    }

    @Override
    public void spawn() {
        //verifica si ya ha sido invocado, si es asi, no se invoca otra vez
        if(viewer != null && mounted != null) return;
        // This location is used for both the fake player and the mount, so both start exactly
        // where the owner stands.
        Location location = player.getLocation();
        MinecraftServer server = ((CraftServer) Bukkit.getServer()).getServer();
        WorldServer world = ((CraftWorld) player.getWorld()).getHandle();
        // A random UUID keeps the fake player's profile apart from the real player's tab entry.
        GameProfile gameProfile = new GameProfile(UUID.randomUUID(), "");
        EntityPlayer entityPlayer = ((CraftPlayer)player).getHandle();
        //crea el jugador viewer
        viewer = new EntityPlayer(server, world, gameProfile);
        //establece su posicion
        viewer.setLocation(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        //establece el invulnerable
        viewer.setInvulnerable(true);
        //cambia el estado del gamemode a spectador
        viewerSpectator();
        //lo hace invisible
        viewer.setInvisible(true);
        //crea el mounted
        mounted.createMounted(location);
        //vuelve a su jugador domado (para que no se salga)
        mounted.Tamed(player);
        //obtiene el data del jugador
        DataWatcher playerData = entityPlayer.getDataWatcher();
        //le pone el efecto invisible
        invisible = player.isInvisible();
        // The real player is made invisible server-side, and the metadata packet built from
        // playerData below carries that flag to the clients.
        entityPlayer.setInvisible(true);

        //creamos los paquetes
        //lo invocamos al cliente :D
        PacketPlayOutSpawnEntityLiving mountedSpawn = new PacketPlayOutSpawnEntityLiving(mounted.getMounted());
        //activamos sus metadata
        PacketPlayOutEntityMetadata mountedMetadata = new PacketPlayOutEntityMetadata(mounted.getMountedBukkit().getEntityId(), mounted.getMounted().getDataWatcher(), true);

        //aqui agregamos al tablist
        PacketPlayOutPlayerInfo viewerSpawn = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.a, viewer);
        //lo invocamos al cliente :D (aparecemos)
        PacketPlayOutNamedEntitySpawn viewerNamed = new PacketPlayOutNamedEntitySpawn(viewer);
        //actualizamos la info del viewer en el tablist
        PacketPlayOutPlayerInfo viewerDisplay = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.b, viewer);
        //establecemos la metadata
        PacketPlayOutEntityMetadata viewerMetadata = new PacketPlayOutEntityMetadata(viewer.getId(), viewer.getDataWatcher(), true);
        //actualizamos la metadata de el jugador real
        PacketPlayOutEntityMetadata playerMetadata = new PacketPlayOutEntityMetadata(entityPlayer.getId(), playerData, true);
        //hacemos que el jugador vea a traves del viewer
        PacketPlayOutCamera viewerCam = new PacketPlayOutCamera(viewer);
        //Necesitamos destruirlo para que no salga nuestro jugador real
        PacketPlayOutEntityDestroy playerDestroy = new PacketPlayOutEntityDestroy(entityPlayer.getId());

        //enviamos el paquete al jugador
        sendPackets(player, Arrays.asList(playerMetadata, mountedSpawn, mountedMetadata, viewerSpawn, viewerNamed, viewerDisplay, viewerMetadata, viewerCam));
        //enviamos el paquete a todos los jugadores dentro de esta lista
        for(Player p : playerModel.getSeenBy()){
            // The owner is skipped because it already got its own packet list, which differs: it
            // keeps seeing its real entity, while the others have it destroyed.
            if(p.getUniqueId() == player.getUniqueId()) continue;
            // The others get no viewer packets, so the fake camera player exists only on the
            // owner's client; they see the mount and lose the real player entity.
            sendPackets(p, Arrays.asList(playerDestroy, playerMetadata, mountedSpawn, mountedMetadata));
        }
        // Blanks the owner's client-side slots after the camera switch; only packets are sent, and
        // the server inventory is unchanged.
        clearItemsInHotBar();
        // Slot -1 makes the viewer hold what the owner holds right now, with the off-hand cosmetic
        // used in its place when one is present.
        changeItemInHandsOfViewer(Hand.ALL, -1);
    }

    @Override
    public void despawn(Player player) {
        // Uses the owner's entity (this.player), while the packets go to the given player, so a
        // single watcher can be given the real player back without changing anyone else.
        EntityPlayer entityPlayer = ((CraftPlayer)this.player).getHandle();
        //create a fake spawn for a specific person
        PacketPlayOutNamedEntitySpawn playerSpawn = new PacketPlayOutNamedEntitySpawn(entityPlayer);
        // Assumes spawn has built the mount; only the mount is destroyed for this watcher, since
        // it never got the fake viewer.
        PacketPlayOutEntityDestroy mountedDestroy = new PacketPlayOutEntityDestroy(mounted.getMounted().getId());
        PacketPlayOutEntityMetadata playerMetadata = new PacketPlayOutEntityMetadata(entityPlayer.getId(), entityPlayer.getDataWatcher(), true);

        sendPackets(player, List.of(mountedDestroy, playerSpawn, playerMetadata));
    }

    @Override
    public void despawn(){
        // Returns early when not spawned, so calling despawn twice is harmless.
        if(viewer == null) return;
        MagicGestures plugin = MagicGestures.getInstance();
        //obtiene la posicion del jugador que se sentara en el mounted
        Location location = this.player.getLocation();
        //la elevamos 0.1
        location.add(0D, 0.1D, 0D);
        //le recuperamos su yaw y pitch para que no salga mirando en otra direccion
        location.setYaw(playerModel.getBaseYaw());
        // Yaw and pitch come from the model's base values rather than from the current look, which
        // run may have changed while the camera followed.
        location.setPitch(playerModel.getBasePitch());
        //teletransporta al jugador en el hilo principal
        plugin.getServer().getScheduler().runTask(plugin, () -> this.player.teleport(location));
        EntityPlayer entityPlayer = ((CraftPlayer)player).getHandle();
        //obtiene su DataWatcher (metadatos) y lo hace visible
        DataWatcher playerData = entityPlayer.getDataWatcher();
        // Only the invisible flag set in spawn() goes back to what the player had.
        entityPlayer.setInvisible(invisible);
        //creamos los paquetes
        //destruimos al mounted y el viewer
        PacketPlayOutEntityDestroy remove1 = new PacketPlayOutEntityDestroy(mounted.getMounted().getId());
        // The fake viewer entity is destroyed on the owner's client just as the mount is; each
        // destroy packet carries one entity id.
        PacketPlayOutEntityDestroy remove2 = new PacketPlayOutEntityDestroy(viewer.getId());
        //data watcher
        PacketPlayOutEntityMetadata playerMetadata = new PacketPlayOutEntityMetadata(entityPlayer.getId(), playerData, true);
        //actualizamos la perspectiva del jugador (ahora ve a traves de sus ojos :D)
        PacketPlayOutCamera returnCamera = new PacketPlayOutCamera(entityPlayer);
        //actualizamos los pasajeros del mounted
        PacketPlayOutMount mount = new PacketPlayOutMount(mounted.getMounted());
        //nos salimos del tablist
        PacketPlayOutPlayerInfo viewerOffTab = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.e, viewer);//REMOVE_PLAYER
        //actualiza sus items
        PacketPlayOutWindowItems updateContainer = new PacketPlayOutWindowItems(entityPlayer.bV.j, entityPlayer.bV.c());
        //lo volvemos a spawnear para los demas jugadores
        PacketPlayOutNamedEntitySpawn playerSpawn = new PacketPlayOutNamedEntitySpawn(entityPlayer);

        // Order for the owner: leave the tab list, get the camera back, update the mount's
        // passengers, then destroy both entities and resend metadata and window contents.
        sendPackets(player, Arrays.asList(viewerOffTab, returnCamera, mount, remove1, remove2, playerMetadata, updateContainer));
        //enviamos el paquete a todos los jugadores dentro de esta lista
        for(Player p : playerModel.getSeenBy()){
            if(p.getUniqueId() == this.player.getUniqueId()) continue;
            // Other players get the real entity back through a fresh spawn, followed by
            // getBackEquipment so they see the owner's current items and armour.
            sendPackets(p, List.of(remove1, remove2, mount, playerSpawn, playerMetadata, getBackEquipment()));
        }
        //finalmente removemos al viewer y mounted
        mounted.removeMounted();
        //a la espera de que se vuelva a spawnear
        this.viewer = null;
    }

    @Override
    public void run() {
        // Does nothing until spawn has run, so it can be called on a schedule safely before then.
        if(viewer == null ) return;
        //crea los paquetes de rotacion y movimiento de los jugadores
        Location loc = this.player.getLocation().clone();
        Vector direction = loc.getDirection().multiply(-3.5D);
        // Location.add changes loc itself, so loc and front are the same object: the player's
        // position moved 3.5 blocks against the look direction, with the player's yaw and pitch.
        Location front = loc.add(direction);
        this.viewer.setLocation(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
        // Angles are scaled to 256 steps per turn, for example yaw 90 gives 64 and yaw 270 gives
        // 192, which the byte cast wraps to -64.
        PacketPlayOutEntityHeadRotation viewerHeadRotation = new PacketPlayOutEntityHeadRotation(viewer, (byte) ((int) (front.getYaw() * 256.0F / 360.0F)));
        PacketPlayOutEntity.PacketPlayOutEntityLook viewerLook = new PacketPlayOutEntity.PacketPlayOutEntityLook(viewer.getId(), (byte) ((int) (front.getYaw() * 256.0F / 360.0F)), (byte) ((int) (front.getPitch() * 256.0F / 360.0F)), true);
        // The teleport packet reads the position just set on the viewer, so it must come after
        // setLocation.
        PacketPlayOutEntityTeleport viewerTeleport = new PacketPlayOutEntityTeleport(viewer);
        //enviamos los paquetes
        sendPackets(player, Arrays.asList(viewerHeadRotation, viewerLook, viewerTeleport));
    }

    /**
     * Writes every packet and then flushes once, so the batch leaves in list order; if the channel
     * is not registered, nothing is sent and no error is raised.
     */
    private void sendPackets(Player player, List<Packet<?>> packets){
        Channel channel = ((CraftPlayer)player).getHandle().b.a.k;
        if(!channel.isRegistered()) return;
        ChannelPipeline pipeline = channel.pipeline();
        for(Packet<?> packet : packets){
            pipeline.write(packet);
        }
        pipeline.flush();
    }

    /**
     * Valid only between spawn and despawn(), because viewer is null outside that window.
     */
    public Entity getViewer() {
        return viewer.getBukkitEntity();
    }

    @Override
    public MountedImpl getMounted() {
        return mounted;
    }

    @Override
    public void rotateMounted(boolean rotation){
        // Only stores the flag on the model; no packet is sent from here.
        playerModel.setRotate(rotation);
    }

    @Override
    public void moveMounted(){
        // Returns before any mount exists, that is, before setPlayerModel has run.
        if(mounted == null) return;
        double speed = playerModel.getGesture().getMoveSpeed();
        double gravity = 0.08;
        Location playerLoc = player.getLocation().clone();
        Vector direction = playerLoc.getDirection().normalize().multiply(speed);
        // The horizontal part follows the look direction scaled by the gesture speed, and the
        // vertical part keeps the mount's own Y velocity. With speed 0.2 and pitch 60 the
        // horizontal speed is 0.1, because the unit vector is scaled before its Y is replaced.
        Vector velocity = direction.setY(mounted.getMountedBukkit().getVelocity().getY());
        mounted.getMountedBukkit().setVelocity(velocity);
    }

    /**
     * Builds one equipment packet for all six slots of the owner, read at call time, for resending
     * after the real entity respawns.
     */
    private PacketPlayOutEntityEquipment getBackEquipment(){
        EntityPlayer entityPlayer = ((CraftPlayer)this.player).getHandle();
        List<com.mojang.datafixers.util.Pair<EnumItemSlot, net.minecraft.world.item.ItemStack>> slots = new ArrayList<>();
        slots.add(Pair.of(EnumItemSlot.a, CraftItemStack.asNMSCopy(this.player.getEquipment().getItemInMainHand())));//HAND
        slots.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(this.player.getEquipment().getItemInOffHand())));//OFFHAND
        slots.add(Pair.of(EnumItemSlot.c, CraftItemStack.asNMSCopy(this.player.getEquipment().getBoots())));//FEET
        slots.add(Pair.of(EnumItemSlot.d, CraftItemStack.asNMSCopy(this.player.getEquipment().getLeggings())));//LEGS
        slots.add(Pair.of(EnumItemSlot.e, CraftItemStack.asNMSCopy(this.player.getEquipment().getChestplate())));//CHEST
        slots.add(Pair.of(EnumItemSlot.f, CraftItemStack.asNMSCopy(this.player.getEquipment().getHelmet())));//HEAD

        return new PacketPlayOutEntityEquipment(entityPlayer.getId(), slots);
    }

    /**
     * Sends an empty item for each slot number given; with no arguments it only flushes an empty
     * batch.
     */
    public void clearItemInHotBar(int... slots){
        EntityPlayer entityPlayer = ((CraftPlayer)this.player).getHandle();
        List<Packet<?>> packets = new ArrayList<>();
        for(int slot : slots) packets.add(new PacketPlayOutSetSlot(entityPlayer.bV.j, slot, net.minecraft.world.item.ItemStack.b));
        sendPackets(player, packets);
    }

    public void clearItemsInHotBar(){
        EntityPlayer entityPlayer = ((CraftPlayer)this.player).getHandle();
        List<Packet<?>> packets = new ArrayList<>();
        // Ten updates for slots 36 to 45 and then four for slots 5 to 8, so 14 empty-item packets
        // in one flush.
        for(int i = 36; i < 46; i++){
            PacketPlayOutSetSlot packet = new PacketPlayOutSetSlot(entityPlayer.bV.j, i, net.minecraft.world.item.ItemStack.b);
            packets.add(packet);
        }
        for(int i = 0; i < 4; i++){
            PacketPlayOutSetSlot packet = new PacketPlayOutSetSlot(entityPlayer.bV.j, i + 5, net.minecraft.world.item.ItemStack.b);
            packets.add(packet);
        }
        sendPackets(player, packets);
    }

    /**
     * Sets the items held by the fake viewer only, on the owner's client. A slot of -1 uses the
     * current hand items; any other slot shows that inventory item in both hands.
     */
    public void changeItemInHandsOfViewer(Hand hand, int slot){
        equipments.clear();
        switch (hand){
            case ALL:
                equipments.add(Pair.of(EnumItemSlot.a, CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInMainHand() : player.getInventory().getItem(slot))));//HAND
                // With ALL, an off-hand cosmetic takes the place of the off-hand item, so the
                // viewer still holds it during the gesture.
                if(PlayerAnimatorPlugin.CosmeticAPI != null && PlayerAnimatorPlugin.CosmeticAPI.hasOffHandCosmetic(this.player)){
                    equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(PlayerAnimatorPlugin.CosmeticAPI.getOffHandToGesture(this.player))));
                } else
                equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInOffHand() : player.getInventory().getItem(slot))));//OFFHAND
                break;
            case MAIN_HAND:
                equipments.add(Pair.of(EnumItemSlot.a, CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInMainHand() : player.getInventory().getItem(slot))));//HAND
                break;
            case OFF_HAND:
                if(PlayerAnimatorPlugin.CosmeticAPI != null && PlayerAnimatorPlugin.CosmeticAPI.hasOffHandCosmetic(this.player)){
                    equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(PlayerAnimatorPlugin.CosmeticAPI.getOffHandToGesture(this.player))));
                } else {
                    equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInOffHand() : player.getInventory().getItem(slot))));//OFFHAND
                }
                break;
        }

        // Throws if viewer is null, so spawn must have run first.
        PacketPlayOutEntityEquipment itemInHand = new PacketPlayOutEntityEquipment(viewer.getId(), new ArrayList<>(equipments));
        sendPackets(player, List.of(itemInHand));
    }

    @Override
    public void changeItemInHand(Hand hand, int slot){
        equipments.clear();
        switch (hand){
            case ALL:
                equipments.add(Pair.of(EnumItemSlot.a, CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInMainHand() : player.getInventory().getItem(slot))));//HAND
                if(PlayerAnimatorPlugin.CosmeticAPI != null && PlayerAnimatorPlugin.CosmeticAPI.hasOffHandCosmetic(this.player))
                    break;
                else equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInOffHand() : player.getInventory().getItem(slot))));//OFFHAND
                break;
            case MAIN_HAND:
                equipments.add(Pair.of(EnumItemSlot.a, CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInMainHand() : player.getInventory().getItem(slot))));//HAND
                break;
            case OFF_HAND:
                if(PlayerAnimatorPlugin.CosmeticAPI != null && PlayerAnimatorPlugin.CosmeticAPI.hasOffHandCosmetic(this.player)){
                    return;
                } else {
                    equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(slot == -1 ? player.getEquipment().getItemInOffHand() : player.getInventory().getItem(slot))));//OFFHAND
                }
                break;
        }
        PacketPlayOutEntityEquipment itemInHand = new PacketPlayOutEntityEquipment(viewer.getId(), new ArrayList<>(equipments));
        sendPackets(player, List.of(itemInHand));
        // The model is told of the change only after the packet is sent, and never in the OFF_HAND
        // cosmetic case.
        playerModel.changeItem(hand, slot);
    }

    /**
     * Changes the viewer gameState to spectator.
     */
    public void viewerSpectator(){
        // Reads viewer.d, so it must run after viewer is assigned in spawn.
        try {
            Field gameState = viewer.d.getClass().getDeclaredField("b");
            gameState.setAccessible(true);
            gameState.set(viewer.d, EnumGamemode.d);
        }catch (IllegalAccessException | NoSuchFieldException e) {
            // A failed reflective write is only printed; spawn goes on with the gamemode left as
            // it was.
            e.printStackTrace();
        }
    }

}
