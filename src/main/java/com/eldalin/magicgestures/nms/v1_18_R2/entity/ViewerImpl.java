/*
 * Shows a player a fake player from behind while he rides a hidden donkey from MountedImpl. On
 * spawn, a fake EntityPlayer is created, the player's camera is switched to it, and the other
 * players in the model's seenBy are told to destroy the real player entity. Each run call moves
 * the fake player 3.5 blocks behind the player along his look direction and turns it to his yaw
 * and pitch. despawn undoes all of this and teleports the player back. Every client change goes
 * out as raw packets through sendPackets, and setPlayerModel must be called before spawn because
 * spawn reads both mounted and playerModel.
 */
package com.eldalin.magicgestures.nms.v1_18_R2.entity;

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
import org.bukkit.craftbukkit.v1_18_R2.CraftServer;
import org.bukkit.craftbukkit.v1_18_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_18_R2.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_18_R2.inventory.CraftItemStack;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class ViewerImpl implements Viewer {
    private EntityPlayer viewer;
    private MountedImpl mounted;
    /**
     * Reused buffer for the fake player's hand items. Each change method clears it first and
     * copies it into the packet, so a packet never holds the list that the next call clears.
     */
    private final List<Pair<EnumItemSlot, ItemStack>> equipments = new ArrayList<>();
    private final Player player;
    /**
     * Set by setPlayerModel. It supplies the seenBy recipients, the base yaw and pitch, the rotate
     * flag and the gesture's move speed.
     */
    private PlayerCustomModel playerModel;
    private boolean invisible;

    public ViewerImpl(Player player) {
        this.player = player;
    }

    /**
     * Each call creates a new MountedImpl from the gesture's isCanMove flag, and spawn depends on
     * this having happened.
     */
    @Override
    public void setPlayerModel(PlayerModel playerModel) {
        this.playerModel = (PlayerCustomModel) playerModel;
        this.mounted = new MountedImpl(this.playerModel.getGesture().isCanMove());
    }

    @Override
    public void spawn() {
        // Skips only when both a fake player and a mount exist. After despawn sets viewer to null,
        // spawn runs again, and createMounted spawns a new entity through the same MountedImpl.
        if(this.viewer != null && this.mounted != null)
            return;

        Location location = player.getLocation();

        MinecraftServer server = ((CraftServer) Bukkit.getServer()).getServer();
        WorldServer world = ((CraftWorld) player.getWorld()).getHandle();
        // A random UUID and an empty name give the fake player a profile separate from the real
        // player's.
        GameProfile gameProfile = new GameProfile(UUID.randomUUID(), "");

        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();

        this.viewer = new EntityPlayer(server, world, gameProfile);
        this.viewer.b(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        this.viewer.m(true);
        this.viewerSpectator();
        this.viewer.j(true);

        //Create the entity mount
        this.mounted.createMounted(location);
        // Tamed needs the entity that createMounted made just above, and it seats the real player
        // on the donkey server-side.
        this.mounted.Tamed(player);
        //Entity Data
        DataWatcher playerData = entityPlayer.ai();
        // This is written to the real player's server-side data, so it remains until despawn
        // puts back the invisible flag he had.
        invisible = player.isInvisible();
        entityPlayer.j(true);

        //Mount
        PacketPlayOutSpawnEntityLiving mountedSpawn = new PacketPlayOutSpawnEntityLiving(this.mounted.getMounted());
        // Both mount packets take their data from the entity created above, so they can only be
        // built after createMounted.
        PacketPlayOutEntityMetadata mountedMetadata = new PacketPlayOutEntityMetadata(this.mounted.getMountedBukkit().getEntityId(), this.mounted.getMounted().ai(), true);

        //Viewer
        PacketPlayOutPlayerInfo viewerSpawn = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.a, new EntityPlayer[]{this.viewer});
        PacketPlayOutNamedEntitySpawn viewerNamed = new PacketPlayOutNamedEntitySpawn(this.viewer);
        PacketPlayOutPlayerInfo viewerDisplay = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.b, new EntityPlayer[]{this.viewer});
        PacketPlayOutEntityMetadata viewerMetadata = new PacketPlayOutEntityMetadata(this.viewer.ae(), this.viewer.ai(), true);

        PacketPlayOutEntityMetadata playerMetadata = new PacketPlayOutEntityMetadata(entityPlayer.ae(),
                playerData, true);

        // The camera packet names the fake player, so it comes after the packets that spawn that
        // entity on the player's client.
        PacketPlayOutCamera viewerCam = new PacketPlayOutCamera(this.viewer);

        //Hide player
        PacketPlayOutEntityDestroy playerDestroy = new PacketPlayOutEntityDestroy(entityPlayer.ae());

        // The player himself gets the fake player and the camera. Other viewers get only the
        // destroy of the real player, his metadata and the mount, so they never see the fake
        // player.
        sendPackets(this.player, Arrays.asList(playerMetadata, mountedSpawn, mountedMetadata, viewerSpawn, viewerNamed, viewerDisplay, viewerMetadata, viewerCam));
        for(Player p : this.playerModel.getSeenBy()){
            if(p.getUniqueId() == player.getUniqueId())
                continue;
            sendPackets(p, Arrays.asList(playerDestroy, playerMetadata, mountedSpawn, mountedMetadata));
        }
        // Blanks slots on the player's client only. It then gives the fake player his current
        // main-hand and off-hand items, since slot -1 means the held items.
        this.clearItemsInHotBar();
        this.changeItemInHandsOfViewer(Hand.ALL, -1);
    }

    /**
     * Shows the real player again to one recipient: it destroys the mount there and respawns the
     * real player with his current metadata. The parameter only chooses the recipient; the entity
     * shown is always this.player, which the parameter shadows.
     */
    @Override
    public void despawn(Player player){
        EntityPlayer entityPlayer = ((CraftPlayer) this.player).getHandle();

        PacketPlayOutNamedEntitySpawn playerSpawn = new PacketPlayOutNamedEntitySpawn(entityPlayer);
        PacketPlayOutEntityDestroy mountedDestroy = new PacketPlayOutEntityDestroy(this.mounted.getMounted().ae());
        PacketPlayOutEntityMetadata playerMetadata = new PacketPlayOutEntityMetadata(entityPlayer.ae(), entityPlayer.ai(), true);

        sendPackets(player, List.of(mountedDestroy, playerSpawn, playerMetadata));
    }

    @Override
    public void despawn() {
        // Returns when nothing is spawned, so a second call does nothing.
        if(this.viewer == null)
            return;
        MagicGestures plugin = MagicGestures.getInstance();
        Location location = player.getLocation();
        // The target is 0.1 above the current location, with the model's base yaw and pitch. The
        // teleport is left to a scheduler task, so it happens after the packets below are flushed.
        location.add(0D, 0.1D, 0D);
        location.setYaw(this.playerModel.getBaseYaw());
        location.setPitch(this.playerModel.getBasePitch());
        plugin.getServer().getScheduler().runTask(plugin, () -> player.teleport(location));

        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        DataWatcher playerData = entityPlayer.ai();
        // Runs before playerMetadata is built from the same playerData, so the packets carry the
        // invisibility that was saved in spawn.
        entityPlayer.j(invisible);

        //Remove the mount and the fake player
        PacketPlayOutEntityDestroy remove = new PacketPlayOutEntityDestroy(this.mounted.getMounted().ae(), this.viewer.ae());
        PacketPlayOutEntityMetadata playerMetadata = new PacketPlayOutEntityMetadata(entityPlayer.ae(),
                playerData, true);

        //Return to player
        PacketPlayOutCamera returnCamera = new PacketPlayOutCamera(entityPlayer);
        PacketPlayOutMount mount = new PacketPlayOutMount(this.mounted.getMounted());
        PacketPlayOutPlayerInfo viewerOffTab = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.e, new EntityPlayer[]{this.viewer});
        // Resends the player's container contents so his client shows again the slots that
        // clearItemsInHotBar blanked. Only packets were sent there, so the server inventory was
        // never changed.
        PacketPlayOutWindowItems updateContainer = new PacketPlayOutWindowItems(entityPlayer.bU.j, entityPlayer.bU.j(), entityPlayer.bU.c(), ItemStack.b);

        PacketPlayOutNamedEntitySpawn playerSpawn = new PacketPlayOutNamedEntitySpawn(entityPlayer);

        sendPackets(this.player, Arrays.asList(viewerOffTab, returnCamera, mount, remove, playerMetadata, updateContainer));
        for(Player p : this.playerModel.getSeenBy()){
            if(p.getUniqueId() == player.getUniqueId())
                continue;
            // Other viewers also get the real player's gear back, read fresh from his current
            // equipment by getBackEquipment.
            sendPackets(p, List.of(remove, mount, playerSpawn, playerMetadata, getBackEquipment()));
        }

        // The remove packet above already used the donkey's entity, and removeMounted removes that
        // entity only in a later task.
        this.mounted.removeMounted();

        // Setting viewer to null marks the instance as despawned, while mounted stays set for the
        // next spawn.
        this.viewer = null;
    }

    @Override
    public void run() {
        // Does nothing between despawn and the next spawn.
        if(this.viewer == null)
            return;
        Location loc = this.player.getLocation().clone();
        Vector direction = loc.getDirection().multiply(-3.5);
        // add changes loc itself, so loc and front are the same shifted location. Example: a
        // player at (10, 64, 10) with yaw 0 and pitch 0 has direction (0, 0, 1). Times -3.5 that
        // gives (0, 0, -3.5), so the fake player is placed at (10, 64, 6.5) with the player's yaw
        // and pitch.
        Location front = loc.add(direction);

        //Update viewer
        this.viewer.b(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
        // Angles become bytes as degrees * 256 / 360, truncated. Yaw 90 gives 64, and yaw 270
        // gives 192, which the byte cast wraps to -64.
        PacketPlayOutEntityHeadRotation viewerHeadRotation = new PacketPlayOutEntityHeadRotation(this.viewer,
                (byte) ((int) (front.getYaw() * 256.0F / 360.0F)));
        PacketPlayOutEntity.PacketPlayOutEntityLook viewerLook =
                new PacketPlayOutEntity.PacketPlayOutEntityLook(this.viewer.ae(), (byte) ((int) (front.getYaw() * 256.0F / 360.0F)),
                        (byte) ((int) (front.getPitch() * 256.0F / 360.0F)), true);
        PacketPlayOutEntityTeleport viewerTeleport = new PacketPlayOutEntityTeleport(this.viewer);

        // Only the player gets these updates, because the fake player was spawned only on his
        // client.
        sendPackets(this.player, Arrays.asList(viewerHeadRotation, viewerLook, viewerTeleport));
    }

    /**
     * Writes the packets into the player's netty pipeline in list order and flushes once at the
     * end. If the channel is not registered, the whole batch is dropped without any error.
     */
    private void sendPackets(Player player, List<Packet<?>> packets){
        Channel channel = ((CraftPlayer) player).getHandle().b.a.m;
        if(!channel.isRegistered())
            return;
        ChannelPipeline pipeline = channel.pipeline();
        for(Packet<?> packet : packets)
            pipeline.write(packet);
        pipeline.flush();
    }

    public Entity getViewer() {
        return this.viewer.getBukkitEntity();
    }

    @Override
    public MountedImpl getMounted() {
        return this.mounted;
    }

    @Override
    public void rotateMounted(boolean rotation){
        this.playerModel.setRotate(rotation);
    }

    /**
     * Sets the mount's velocity along the player's look direction, scaled to the gesture's move
     * speed, but keeps the mount's current vertical velocity. Because pitch is part of the
     * direction before its Y is replaced, looking up or down shortens the horizontal push. For
     * example, speed 0.3 at pitch 45 gives about 0.3 * cos 45 = 0.21.
     */
    @Override
    public void moveMounted(){
        // Returns when setPlayerModel has not yet created a MountedImpl.
        if(this.mounted == null)
            return;
        double speed = this.playerModel.getGesture().getMoveSpeed();
        double gravity = 0.08;
        Location playerLoc = this.player.getLocation().clone();
        Vector direction = playerLoc.getDirection().normalize().multiply(speed);
        Vector velocity = direction.setY(this.mounted.getMountedBukkit().getVelocity().getY());
        this.mounted.getMountedBukkit().setVelocity(velocity);
    }

    private Packet<?>[] getHeadRotation(){
        EntityPlayer entityPlayer = ((CraftPlayer) this.player).getHandle();
        PacketPlayOutEntityHeadRotation rotation = new PacketPlayOutEntityHeadRotation(entityPlayer,
                (byte) ((int) (this.player.getLocation().getYaw() * 256.0F / 360.0F)));
        PacketPlayOutEntity.PacketPlayOutEntityLook look =
                new PacketPlayOutEntity.PacketPlayOutEntityLook(entityPlayer.ae(), (byte) ((int) (this.player.getLocation().getYaw() * 256.0F / 360.0F)), (byte) 0, true);
        return new Packet[]{rotation, look};
    }

    /**
     * Builds an equipment packet for the real player with six pairs: main hand, off hand, boots,
     * leggings, chestplate and helmet. Each item is copied from his Bukkit equipment at call time,
     * and despawn sends the packet to other viewers along with his respawn.
     */
    private PacketPlayOutEntityEquipment getBackEquipment(){
        EntityPlayer entityPlayer = ((CraftPlayer) this.player).getHandle();
        List<Pair<EnumItemSlot, ItemStack>> slots = new ArrayList<>();
        slots.add(Pair.of(EnumItemSlot.a, CraftItemStack.asNMSCopy(this.player.getEquipment().getItemInMainHand())));
        slots.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(this.player.getEquipment().getItemInOffHand())));
        slots.add(Pair.of(EnumItemSlot.c, CraftItemStack.asNMSCopy(this.player.getEquipment().getBoots())));
        slots.add(Pair.of(EnumItemSlot.d, CraftItemStack.asNMSCopy(this.player.getEquipment().getLeggings())));
        slots.add(Pair.of(EnumItemSlot.e, CraftItemStack.asNMSCopy(this.player.getEquipment().getChestplate())));
        slots.add(Pair.of(EnumItemSlot.f, CraftItemStack.asNMSCopy(this.player.getEquipment().getHelmet())));

        return new PacketPlayOutEntityEquipment(entityPlayer.ae(), slots);
    }

    /**
     * Sends this player one empty-stack set-slot packet for each given slot index and leaves the
     * server inventory untouched. Called with no arguments, it flushes an empty batch.
     */
    public void clearItemInHotBar(int... slots){
        EntityPlayer entityPlayer = ((CraftPlayer) this.player).getHandle();
        List<Packet<?>> packets = new ArrayList<>();
        for(int slot : slots){
            packets.add(new PacketPlayOutSetSlot(entityPlayer.bU.j, entityPlayer.bU.k(), slot, ItemStack.b));
        }
        sendPackets(this.player, packets);
    }

    public void clearItemsInHotBar(){
        EntityPlayer entityPlayer = ((CraftPlayer) this.player).getHandle();
        List<Packet<?>> packets = new ArrayList<>();
        // Fourteen packets in all: indices 36 to 45, then 5 to 8, each set to the empty stack. The
        // window-items packet in despawn restores them.
        for(int i = 36; i < 46; i++){
            PacketPlayOutSetSlot packet =new PacketPlayOutSetSlot(entityPlayer.bU.j, -10, i, ItemStack.b);
            packets.add(packet);
        }
        for(int i = 0; i < 4; i++){
            PacketPlayOutSetSlot packet =new PacketPlayOutSetSlot(entityPlayer.bU.j, -10, (i + 5), ItemStack.b);
            packets.add(packet);
        }
        sendPackets(this.player, packets);
    }

    /**
     * Fills the fake player's hands on the player's own client and does not tell the model. Slot
     * -1 reads the held items; any other slot reads that inventory slot, so with ALL both hands
     * get the same item, e.g. slot 3 puts the slot-3 item in both hands. An off-hand cosmetic from
     * CosmeticAPI, when one exists, takes the off hand's place.
     */
    public void changeItemInHandsOfViewer(Hand hand, int slot){
        this.equipments.clear();
        switch (hand){
            case ALL -> {
                this.equipments.add(Pair.of(EnumItemSlot.a, CraftItemStack.asNMSCopy(slot == -1 ? this.player.getEquipment().getItemInMainHand() : this.player.getInventory().getItem(slot))));
                if(PlayerAnimatorPlugin.CosmeticAPI != null && PlayerAnimatorPlugin.CosmeticAPI.hasOffHandCosmetic(player)){
                    this.equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(PlayerAnimatorPlugin.CosmeticAPI.getOffHandToGesture(player))));
                }else {
                    this.equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(slot == -1 ? this.player.getEquipment().getItemInOffHand() : this.player.getInventory().getItem(slot))));
                }
            }
            case MAIN_HAND -> this.equipments.add(Pair.of(EnumItemSlot.a, CraftItemStack.asNMSCopy(slot == -1 ? this.player.getEquipment().getItemInMainHand() : this.player.getInventory().getItem(slot))));
            case OFF_HAND -> {
                if(PlayerAnimatorPlugin.CosmeticAPI != null && PlayerAnimatorPlugin.CosmeticAPI.hasOffHandCosmetic(player)){
                    this.equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(PlayerAnimatorPlugin.CosmeticAPI.getOffHandToGesture(player))));
                    break;
                }
                this.equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(slot == -1 ? this.player.getEquipment().getItemInOffHand() : this.player.getInventory().getItem(slot))));
            }
        }
        PacketPlayOutEntityEquipment itemInHand = new PacketPlayOutEntityEquipment(this.viewer.ae(), new ArrayList<>(this.equipments));
        sendPackets(this.player, List.of(itemInHand));
    }

    /**
     * Works like changeItemInHandsOfViewer, except that an off-hand cosmetic suppresses the off
     * hand instead of replacing it. With a cosmetic, ALL sends only the main hand, and OFF_HAND
     * returns before sending anything or calling changeItem. Otherwise the same hand and slot are
     * passed on to playerModel.changeItem.
     */
    @Override
    public void changeItemInHand(Hand hand, int slot) {
        this.equipments.clear();
        switch (hand){
            case ALL -> {
                this.equipments.add(Pair.of(EnumItemSlot.a, CraftItemStack.asNMSCopy(slot == -1 ? this.player.getEquipment().getItemInMainHand() : this.player.getInventory().getItem(slot))));
                if(PlayerAnimatorPlugin.CosmeticAPI != null && PlayerAnimatorPlugin.CosmeticAPI.hasOffHandCosmetic(player))
                    break;
                this.equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(slot == -1 ? this.player.getEquipment().getItemInOffHand() : this.player.getInventory().getItem(slot))));
            }
            case MAIN_HAND -> this.equipments.add(Pair.of(EnumItemSlot.a, CraftItemStack.asNMSCopy(slot == -1 ? this.player.getEquipment().getItemInMainHand() : this.player.getInventory().getItem(slot))));
            case OFF_HAND -> {
                if(PlayerAnimatorPlugin.CosmeticAPI != null && PlayerAnimatorPlugin.CosmeticAPI.hasOffHandCosmetic(player))
                    return;
                this.equipments.add(Pair.of(EnumItemSlot.b, CraftItemStack.asNMSCopy(slot == -1 ? this.player.getEquipment().getItemInOffHand() : this.player.getInventory().getItem(slot))));
            }
        }
        PacketPlayOutEntityEquipment itemInHand = new PacketPlayOutEntityEquipment(this.viewer.ae(), new ArrayList<>(this.equipments));
        sendPackets(this.player, List.of(itemInHand));
        this.playerModel.changeItem(hand, slot);
    }

    /**
     * Uses reflection to write EnumGamemode.d into the field named b that is declared on the exact
     * runtime class of viewer.d; getDeclaredField does not search superclasses. It needs viewer to
     * exist, so spawn calls it right after creating it. A missing field or denied access only
     * prints a stack trace, and spawn carries on.
     */
    public void viewerSpectator(){
        try {
            Field gameState = this.viewer.d.getClass().getDeclaredField("b");
            gameState.setAccessible(true);
            gameState.set(this.viewer.d, EnumGamemode.d);
        } catch (IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
        }
    }
}
