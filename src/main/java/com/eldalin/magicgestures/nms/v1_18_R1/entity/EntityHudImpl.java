/*
 * Shows one player a slime that exists only as packets, mounts the player on it, and uses the
 * action bar as a text display. The constructor builds the slime at the player's location without
 * adding it to the world; spawn sends its spawn, metadata and mount packets, and despawn blanks
 * the action bar and destroys it. Every packet is written straight into that player's Netty
 * pipeline and flushed once per batch, so no other player receives them. setDirection stores front
 * and side values that this class only hands back through its getters.
 */
package com.eldalin.magicgestures.nms.v1_18_R1.entity;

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
import org.bukkit.craftbukkit.v1_18_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_18_R1.entity.CraftPlayer;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class EntityHudImpl implements IEntityHud {
    /**
     * Every packet reads this same object, so spawn, mount and destroy all refer to one entity.
     */
    private final EntitySlime entity;
    private final Player player;
    private float front;
    private float side;

    public EntityHudImpl(Player player){
        this.player = player;
        Location location = player.getLocation();
        // The position is copied once here; nothing in this class moves the slime afterwards.
        entity = new EntitySlime(EntityTypes.aD, ((CraftWorld)player.getWorld()).getHandle());
        this.entity.j(true);
        this.entity.d(true);
        this.entity.b(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());

    }

    @Override
    public void spawn() {
        EntityPlayer entityPlayer = ((CraftPlayer)player).getHandle();
        PacketPlayOutSpawnEntity packetPlayOutSpawnEntity = new PacketPlayOutSpawnEntity(entity);
        PacketPlayOutEntityMetadata packetPlayOutEntityMetadata = new PacketPlayOutEntityMetadata(entity.ae(), entity.ai(), true);

        PacketPlayOutMount packetPlayOutMount = mountedPacket(entityPlayer, entity);
        // Order matters: the client learns of the entity and its metadata before the mount packet
        // refers to it.
        sendPackets(player, Arrays.asList(packetPlayOutSpawnEntity, packetPlayOutEntityMetadata, packetPlayOutMount));
    }

    @Override
    public void despawn() {
        // An empty action-bar text is written before the destroy packet, so text left by
        // sendHudData is replaced when the HUD goes away.
        PacketPlayOutEntityDestroy packetPlayOutEntityDestroy = new PacketPlayOutEntityDestroy(entity.ae());
        ClientboundSetActionBarTextPacket clientboundSetActionBarTextPacket = new ClientboundSetActionBarTextPacket(IChatBaseComponent.a(""));
        sendPackets(player, Arrays.asList(clientboundSetActionBarTextPacket, packetPlayOutEntityDestroy));
    }

    public void setDirection(float front, float side) {
        this.front = front;
        this.side = side;
    }

    public float getFront() {
        return front;
    }

    public float getSide() {
        return side;
    }

    /**
     * JsonPrimitive escapes the text as a JSON string, so a"b becomes {"text": "a\"b"} and still
     * parses as one text component.
     */
    public void sendHudData(String text){
        IChatBaseComponent component = IChatBaseComponent.ChatSerializer.a("{\"text\": " + new JsonPrimitive(text) + "}");
        ClientboundSetActionBarTextPacket clientboundSetActionBarTextPacket = new ClientboundSetActionBarTextPacket(component);
        sendPackets(player, List.of(clientboundSetActionBarTextPacket));
    }

    @Override
    public org.bukkit.entity.LivingEntity getBukkitEntity() {
        return null;
    }

    /**
     * Writes go through pipeline.write, passing the outbound handler chain, and a single flush
     * sends the batch. When the channel is not registered, nothing is sent and no error is raised.
     */
    private void sendPackets(Player player, List<Packet<?>> packets){
        Channel channel = ((CraftPlayer)player).getHandle().b.a.k;
        if (!channel.isRegistered()) {
            return;
        }
        ChannelPipeline pipeline = channel.pipeline();
        for (Packet<?> packet : packets){
            pipeline.write(packet);
        }
        pipeline.flush();
    }

    /**
     * Fills a serializer with mounted.ae() first, then an int array holding entityPlayer.ae(), and
     * hands it to the PacketPlayOutMount constructor that reads from a serializer.
     */
    public PacketPlayOutMount mountedPacket(EntityPlayer entityPlayer, EntityLiving mounted){
        return createDataSerializer(packetDataSerializer -> {
            packetDataSerializer.d(mounted.ae());
            packetDataSerializer.a(new int[] { entityPlayer.ae()});
            return new PacketPlayOutMount(packetDataSerializer);
        });
    }

    /**
     * Runs callback on a fresh unpooled buffer and releases it in finally, so the buffer is freed
     * whether callback returns or throws. On an exception the stack trace is printed and null is
     * returned.
     */
    private <T> T createDataSerializer(UnsafeFunction<PacketDataSerializer, T> callback) {
        PacketDataSerializer data = new PacketDataSerializer(Unpooled.buffer());
        T result = null;
        try {
            result = callback.apply(data);
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        } finally {
            data.release();
        }
        return result;
    }
}
