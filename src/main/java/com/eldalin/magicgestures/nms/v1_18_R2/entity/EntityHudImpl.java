/*
 * Shows a client-only HUD to one player: a slime the player is mounted on, plus action-bar text.
 * The slime is created against the player's world and placed at the player, but it reaches the
 * client only through packets written straight to the player's channel. spawn sends spawn,
 * metadata and mount packets, and despawn clears the action bar and destroys the entity.
 * setDirection only stores the front and side values for later reads.
 */
package com.eldalin.magicgestures.nms.v1_18_R2.entity;

import com.eldalin.magicgestures.api.data.UnsafeFunction;
import com.eldalin.magicgestures.libs.playeranimator.api.nms.IEntityHud;
import com.google.gson.JsonPrimitive;

import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelPipeline;

import java.util.Arrays;
import java.util.List;

import net.minecraft.network.PacketDataSerializer;
import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutMount;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.server.level.EntityPlayer;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.EntitySlime;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_18_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_18_R2.entity.CraftPlayer;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class EntityHudImpl implements IEntityHud {
    private final EntitySlime entity;
    private final Player player;
    /**
     * Front and side stay 0 until setDirection is called.
     */
    private float front;
    private float side;

    public EntityHudImpl(Player player) {
        this.player = player;
        Location location = player.getLocation();
        this.entity = new EntitySlime(EntityTypes.aD, ((CraftWorld)player.getWorld()).getHandle());
        this.entity.j(true);
        this.entity.d(true);
        // The slime takes the player's position, yaw and pitch at construction time; later player
        // movement does not update it here.
        this.entity.b(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
    }

    @Override
    public void spawn() {
        EntityPlayer entityPlayer = ((CraftPlayer)player).getHandle();

        PacketPlayOutSpawnEntity spawnEntity = new PacketPlayOutSpawnEntity(entity);
        PacketPlayOutEntityMetadata entityMetadata = new PacketPlayOutEntityMetadata(entity.ae(), entity.ai(), true);
        // The mount packet follows spawn and metadata, so the client knows the entity id before
        // the player is put on it.
        PacketPlayOutMount packetPlayOutMount = mountedPacket(entityPlayer, entity);
        sendPackets(player, Arrays.asList(spawnEntity, entityMetadata, packetPlayOutMount));
    }

    @Override
    public void despawn() {
        PacketPlayOutEntityDestroy packetPlayOutEntityDestroy = new PacketPlayOutEntityDestroy(new int[]{entity.ae()});
        // An empty action-bar text is sent before the destroy so the last HUD text is cleared.
        ClientboundSetActionBarTextPacket clientboundSetActionBarTextPacket = new ClientboundSetActionBarTextPacket(IChatBaseComponent.a(""));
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
        // JsonPrimitive quotes and escapes the text, e.g. say "hi" becomes {"text": "say \"hi\""},
        // so quotes or backslashes in the text cannot break the JSON.
        IChatBaseComponent chatBaseComponent = IChatBaseComponent.ChatSerializer.a("{\"text\": " + new JsonPrimitive(text) + "}");
        ClientboundSetActionBarTextPacket clientboundSetActionBarTextPacket = new ClientboundSetActionBarTextPacket(chatBaseComponent);
        sendPackets(player, List.of(clientboundSetActionBarTextPacket));
    }

    @Override
    public LivingEntity getBukkitEntity() {
        // Always null; the HUD has no Bukkit handle to give out.
        return null;
    }

    private void sendPackets(Player player, List<Packet<?>> packets) {
        final Channel channel = ((CraftPlayer)player).getHandle().b.a.m;
        // Packets for a channel that is not registered are dropped without error.
        if (!channel.isRegistered()) {
            return;
        }
        ChannelPipeline channelPipeline = channel.pipeline();
        for (Packet<?> p : packets) {
            // Writing on the pipeline starts at its tail, so each packet passes every outbound
            // handler. The single flush at the end sends them together in list order.
            channelPipeline.write(p);
        }
        channelPipeline.flush();
    }

    public PacketPlayOutMount mountedPacket(EntityPlayer entityPlayer, EntityLiving mounted) {

        return createDataSerializer(data ->{
            // The vehicle id is written first and then a passenger array holding only the player,
            // the layout the packet's buffer constructor reads, so the client sees the player
            // riding the entity.
            data.d(mounted.ae());
            data.a(new int[] {entityPlayer.ae()});
            return new PacketPlayOutMount(data);
        });
    }

    private <T> T createDataSerializer(UnsafeFunction<PacketDataSerializer, T> callback){

        // The callback must read what it needs from the buffer before it returns, because finally
        // releases the buffer whether or not the callback threw.
        PacketDataSerializer data = new PacketDataSerializer(Unpooled.buffer());
        T result = null;
        try {
            result = callback.apply(data);
        } catch (Exception exception) {
            // On any exception the stack trace is printed and null is returned.
            exception.printStackTrace();
            return result;
        }finally {
            data.release();
        }
        return result;
    }

}
