/*
 * Shows a HUD to one player using only packets: a slime entity object is built server-side, and
 * the player's client is told to spawn it, apply its metadata and mount it. Text is sent to the
 * action bar. despawn clears the action bar and destroys the client entity. Packets skip the
 * normal send path and are written straight to the Netty channel, which is read reflectively from
 * the player's connection. The front and side values are only stored for callers of the IEntityHud
 * interface.
 */
package com.eldalin.magicgestures.nms.v1_19_R3.entity;

import com.eldalin.magicgestures.api.data.UnsafeFunction;
import com.eldalin.magicgestures.libs.playeranimator.api.nms.IEntityHud;
import com.google.gson.JsonPrimitive;

import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelPipeline;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import net.minecraft.network.NetworkManager;
import net.minecraft.network.PacketDataSerializer;
import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutMount;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.server.level.EntityPlayer;
import net.minecraft.server.network.PlayerConnection;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.EntitySlime;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_19_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_19_R3.entity.CraftPlayer;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class EntityHudImpl implements IEntityHud {
    /**
     * The same af() value of this one object is used in the spawn, metadata, mount and destroy
     * packets, so they all refer to one client-side entity.
     */
    private final EntitySlime entity;
    private final Player player;
    /**
     * front and side are only written by setDirection and read by the getters; nothing in this
     * class acts on them.
     */
    private float front;
    private float side;

    /**
     * The position is copied from the player's location once, at construction, and later player
     * movement does not change it.
     */
    public EntityHudImpl(Player player) {
        this.player = player;
        Location location = player.getLocation();
        entity = new EntitySlime(EntityTypes.aL, ((CraftWorld)player.getWorld()).getHandle());
        entity.j(true);
        entity.d(true);
        entity.b(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
    }

    @Override
    public void spawn() {
        // The spawn packet goes first, so the client knows the entity before the metadata and
        // mount packets refer to it.
        EntityPlayer entityPlayer = ((CraftPlayer)player).getHandle();
        PacketPlayOutSpawnEntity packetPlayOutSpawnEntity = new PacketPlayOutSpawnEntity(entity);
        PacketPlayOutEntityMetadata packetPlayOutEntityMetadata = new PacketPlayOutEntityMetadata(entity.af(), entity.aj().c());
        PacketPlayOutMount packetPlayOutMount = mountedPacket(entityPlayer, entity);
        sendPackets(player, Arrays.asList(packetPlayOutSpawnEntity, packetPlayOutEntityMetadata, packetPlayOutMount));
    }

    @Override
    public void despawn() {
        PacketPlayOutEntityDestroy packetPlayOutEntityDestroy = new PacketPlayOutEntityDestroy(entity.af());
        ClientboundSetActionBarTextPacket clientboundSetActionBarTextPacket = new ClientboundSetActionBarTextPacket(IChatBaseComponent.a(""));
        // The action bar packet is sent before the destroy, in one flush.
        sendPackets(player, Arrays.asList(clientboundSetActionBarTextPacket, packetPlayOutEntityDestroy));
    }

    @Override
    public void setDirection(float front, float side) {
        this.front = front;
        this.side = side;
    }

    @Override
    public float getFront() {
        return front;
    }

    @Override
    public float getSide() {
        return side;
    }

    @Override
    public void sendHudData(String text) {
        // Text is escaped into a JSON string, so any text keeps the JSON valid.
        IChatBaseComponent component = IChatBaseComponent.ChatSerializer.a("{\"text\": " + new JsonPrimitive(text) + "}");
        ClientboundSetActionBarTextPacket clientboundSetActionBarTextPacket = new ClientboundSetActionBarTextPacket(component);
        sendPackets(player, List.of(clientboundSetActionBarTextPacket));
    }

    /**
     * Always returns null, so callers cannot reach this HUD entity as a Bukkit entity.
     */
    @Override
    public LivingEntity getBukkitEntity() {
        return null;
    }

    /**
     * If the channel is missing or not registered, the packets are dropped without notice. Each
     * packet is queued with write, and a single flush sends them in list order.
     */
    private void sendPackets(Player player, List<Packet<?>> packets){
        Channel channel = getPrivateChannel(((CraftPlayer)player).getHandle().b);
        if(channel == null) return;
        if(!channel.isRegistered()) return;
        ChannelPipeline pipeline = channel.pipeline();
        for(Packet<?> packet : packets){
            pipeline.write(packet);
        }
        pipeline.flush();
    }

    /**
     * Reads the connection's private field "h" by reflection and takes its m value. A missing or
     * inaccessible field is logged as severe and gives null, which sendPackets treats as nothing
     * to send.
     */
    private Channel getPrivateChannel(PlayerConnection playerConnection) {
        try {
            Field privateNetworkManager = playerConnection.getClass().getDeclaredField("h");
            privateNetworkManager.setAccessible(true);
            NetworkManager networkManager = (NetworkManager) privateNetworkManager.get(playerConnection);
            return networkManager.m;
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Bukkit.getLogger().severe("Error: Channel not found");
            return null;
        }
    }

    /**
     * The packet is built by writing into a serializer and constructing from it. The order of the
     * two writes, first mounted.af() and then an array holding the player's af(), must match the
     * order the packet constructor reads them back.
     */
    public PacketPlayOutMount mountedPacket(EntityPlayer entityPlayer, EntityLiving mounted) {
        return createDataSerializer(packetDataSerializer -> {
            packetDataSerializer.d(mounted.af());
            packetDataSerializer.a(new int[]{entityPlayer.af()});
            return new PacketPlayOutMount(packetDataSerializer);
        });
    }

    /**
     * The callback must finish reading the buffer before it returns, because the buffer is
     * released in finally whether the callback succeeds or throws. If it throws, the stack trace
     * is printed and null is returned.
     */
    private <T> T createDataSerializer(UnsafeFunction<PacketDataSerializer, T> callback){
        T result = null;
        PacketDataSerializer packetDataSerializer = new PacketDataSerializer(Unpooled.buffer());
        try{
            result = callback.apply(packetDataSerializer);
        }catch (Exception exception){
            exception.printStackTrace();
        }finally {
            packetDataSerializer.release();
        }
        return result;
    }
}
