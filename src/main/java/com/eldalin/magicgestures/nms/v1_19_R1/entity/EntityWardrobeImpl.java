/*
 * Puts a player into a camera view. On construction it shows a styled title, switches the player
 * to spectator mode and builds an armor stand at a given position. spawn hides the other players
 * in the world from this player, sends the stand to this player alone and moves the camera onto
 * it. despawn reverses that: it restores the game mode, respawns the other players, returns the
 * camera and destroys the stand. The stand is never added to the server world here, so it exists
 * only through packets sent to this player, and every batch of packets goes through sendPackets.
 */
package com.eldalin.magicgestures.nms.v1_19_R1.entity;

import com.eldalin.magicgestures.libs.playeranimator.api.nms.IEntityWardrobe;
import com.google.common.collect.Lists;

import io.netty.channel.Channel;
import io.netty.channel.ChannelPipeline;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.network.chat.ChatModifier;
import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.network.protocol.game.PacketPlayOutCamera;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutGameStateChange;
import net.minecraft.network.protocol.game.PacketPlayOutNamedEntitySpawn;
import net.minecraft.network.protocol.game.PacketPlayOutPlayerInfo;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.server.level.EntityPlayer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.decoration.EntityArmorStand;
import net.minecraft.world.level.EnumGamemode;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_19_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class EntityWardrobeImpl implements IEntityWardrobe {
    private final Player player;
    /**
     * Built once in the constructor and shared by spawn, despawn and getEntity.
     */
    private final EntityArmorStand entity;
    private final String exitTitle;

    public EntityWardrobeImpl(Player player, Location playerPosition, String joinTitle, String exitTitle){
        // player is assigned first because sendTitle and spectator, called just below, both read
        // it.
        this.player = player;
        this.exitTitle = exitTitle;
        sendTitle(joinTitle);
        spectator();
        // The stand uses the player's current world. Only the coordinates and angles of
        // playerPosition are applied below, and its world is ignored.
        entity = new EntityArmorStand(EntityTypes.d, ((CraftWorld) player.getWorld()).getHandle());
        entity.j(true);
        entity.b(playerPosition.getX(), playerPosition.getY(), playerPosition.getZ(), playerPosition.getYaw(), playerPosition.getPitch());

    }

    @Override
    public void despawn() {
        // Falls back to SURVIVAL when the server has no previous game mode recorded for the
        // player.
        player.setGameMode(player.getPreviousGameMode() == null ? GameMode.SURVIVAL : player.getPreviousGameMode());

        List<Packet<?>> packets = new ArrayList<>();

        // Every other player in the world gets a spawn packet, which undoes the destroy packet
        // sent by spawn. The viewing player itself is skipped.
        for(Player p : player.getWorld().getPlayers()) {
            if (player.getUniqueId().equals(p.getUniqueId())) continue;

            EntityPlayer entityPlayer = ((CraftPlayer) p).getHandle();

            packets.add(new PacketPlayOutNamedEntitySpawn(entityPlayer));
        }

        //Make sure the player's okay
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();

        // The camera is handed back to the player before the stand is destroyed, and both go out
        // in the same flush.
        packets.add(new PacketPlayOutCamera(entityPlayer));
        packets.add(new PacketPlayOutEntityDestroy(new int[]{entity.ae()}));

        sendPackets(player, packets);

    }
    @Override
    public void spawn() {
        // Collects the entity ids of every other player in the world. With no other players the
        // list is empty and the destroy packet removes nothing.
        IntArrayList list = new IntArrayList();
        for(Player p : player.getWorld().getPlayers()) {
            if (player.getUniqueId().equals(p.getUniqueId())) continue;
            list.add(p.getEntityId());
        }
        PacketPlayOutSpawnEntity spawnEntity = new PacketPlayOutSpawnEntity(entity);
        PacketPlayOutEntityMetadata entityMetadata = new PacketPlayOutEntityMetadata(entity.ae(), entity.ai(), true);

        PacketPlayOutCamera packetPlayOutCamera = new PacketPlayOutCamera(entity);
        PacketPlayOutEntityDestroy packetPlayOutEntityDestroy = new PacketPlayOutEntityDestroy(list);

        // The other players are removed first, then the stand is sent with its metadata, and only
        // after that does the camera packet point at it.
        sendPackets(player, Arrays.asList(packetPlayOutEntityDestroy, spawnEntity, entityMetadata, packetPlayOutCamera));
    }

    private void sendPackets(Player player, List<Packet<?>> packets) {
        // If the connection has no channel, or the channel is not registered, the whole batch is
        // dropped without any error reaching the caller.
        Channel channel = ((CraftPlayer) player).getHandle().b.a().m;
        if(channel == null) return;
        if (!channel.isRegistered()) return;

        ChannelPipeline pipeline = channel.pipeline();
        for (Packet<?> packet : packets) {
            // Packets are written in list order and flushed together once at the end.
            pipeline.write(packet);
        }
        pipeline.flush();
    }

    @Override
    public LivingEntity getEntity() {
        // Works even before spawn has been called, since the stand exists from construction.
        return (LivingEntity) entity.getBukkitEntity();
    }

    @Override
    public void sendExitTitle() {
        sendTitle(exitTitle);
    }

    private void sendTitle(String title) {

        // The title text is wrapped in a component whose style is built with the resource key
        // gestures/gestures.
        IChatBaseComponent component = IChatBaseComponent.b(title).c(ChatModifier.a.a(new MinecraftKey("gestures/gestures")));

        //Create a packet
        ClientboundSetTitleTextPacket titleTextPacket = new ClientboundSetTitleTextPacket(component);
        ClientboundSetTitlesAnimationPacket animationPacket = new ClientboundSetTitlesAnimationPacket(15, 7, 15);


        //Send all the packets to the player
        sendPackets(player, Arrays.asList(animationPacket, titleTextPacket));
    }

    public void spectator(){
        // The server-side game mode changes first. The packets below only change what this
        // player's own client is told.
        player.setGameMode(GameMode.SPECTATOR);
        EntityPlayer p = ((CraftPlayer) player).getHandle();
        PacketPlayOutPlayerInfo packet = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.b, new EntityPlayer[]{p});
        try {

            // Replace the packet's entry list through reflection
            Field packetField = packet.getClass().getDeclaredField("b");
            packetField.setAccessible(true);
            // The replacement list holds a single entry for this player: its profile, a latency of
            // 0, EnumGamemode.b and its list name.
            ArrayList<PacketPlayOutPlayerInfo.PlayerInfoData> list = Lists.newArrayList();
            list.add(new PacketPlayOutPlayerInfo.PlayerInfoData(p.getBukkitEntity().getProfile(), 0, EnumGamemode.b, p.listName, null));
            packetField.set(packet, list);
            p.b.a(packet);
            PacketPlayOutGameStateChange packetPlayOutGameStateChange = new PacketPlayOutGameStateChange(PacketPlayOutGameStateChange.d, 3.0f);
            p.b.a(packetPlayOutGameStateChange);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
