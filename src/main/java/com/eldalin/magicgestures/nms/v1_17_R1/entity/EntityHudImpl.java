/*
 * Shows one player a client-only HUD anchor: an invisible slime placed at the player's location
 * when the object is built, and never added to the server world here. spawn sends its spawn,
 * metadata and mount packets straight into that player's channel, so no other client sees it.
 * Action-bar text travels the same packet path, and despawn clears the action bar and destroys the
 * slime. The direction values are only stored for callers to read back. The expected order is
 * construct, spawn, any number of sendHudData calls, then despawn.
 */
package com.eldalin.magicgestures.nms.v1_17_R1.entity;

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
import org.bukkit.craftbukkit.v1_17_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_17_R1.entity.CraftPlayer;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class EntityHudImpl implements IEntityHud {
    private final EntitySlime entity;
    private final Player player;
    /**
     * Set by setDirection and read by the getters; nothing else here uses them.
     */
    private float front;
    private float side;

    public EntityHudImpl(Player player) {
        this.player = player;
        Location location = player.getLocation();
        this.entity = new EntitySlime(EntityTypes.aD, ((CraftWorld) player.getWorld()).getHandle());
        entity.setInvisible(true);
        // The position is taken once, so the slime is spawned where the player stood at
        // construction, not where they stand at spawn time.
        entity.setLocation(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
    }

    @Override
    public void spawn() {
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        PacketPlayOutSpawnEntity packetPlayOutSpawnEntity = new PacketPlayOutSpawnEntity(entity);
        // The metadata carries the invisible flag set in the constructor to the client.
        PacketPlayOutEntityMetadata packetPlayOutEntityMetadata = new PacketPlayOutEntityMetadata(entity.getId(), entity.getDataWatcher(), true);
        PacketPlayOutMount packetPlayOutMount = mountedPacket(entityPlayer, entity);
        sendPackets(player, Arrays.asList(packetPlayOutSpawnEntity, packetPlayOutEntityMetadata, packetPlayOutMount));
    }

    @Override
    public void despawn() {
        PacketPlayOutEntityDestroy packetPlayOutEntityDestroy = new PacketPlayOutEntityDestroy(entity.getId());
        // The empty action bar goes out before the destroy, in the same flush.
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
        // JsonPrimitive renders the text as a quoted, escaped JSON string, so input like a"b
        // becomes "a\"b" and the JSON stays valid.
        IChatBaseComponent component = IChatBaseComponent.ChatSerializer.a("{\"text\": " + new JsonPrimitive(text) + "}");
        ClientboundSetActionBarTextPacket clientboundSetActionBarTextPacket = new ClientboundSetActionBarTextPacket(component);
        sendPackets(player, List.of(clientboundSetActionBarTextPacket));
    }

    @Override
    public LivingEntity getBukkitEntity() {
        return null;
    }

    private void sendPackets(Player player, List<Packet<?>> packets) {
        Channel channel = ((CraftPlayer) player).getHandle().b.a.k;
        // A channel that is not registered drops every packet without error.
        if (!channel.isRegistered()) return;
        ChannelPipeline pipeline = channel.pipeline();
        for (Packet<?> packet : packets) {
            // Writing through the pipeline lets every outbound handler in it see these packets, in
            // list order.
            pipeline.write(packet);
        }
        // One flush after all writes sends the batch together.
        pipeline.flush();
    }

    /**
     * Writes the slime's id and then an array holding only the player's id into a buffer, and
     * builds the mount packet from it, so the player is listed as the slime's sole passenger.
     */
    public PacketPlayOutMount mountedPacket(EntityPlayer entityPlayer, EntityLiving mounted) {
        return createDataSerializer(packetDataSerializer -> {
            packetDataSerializer.d(mounted.getId());
            packetDataSerializer.a(new int[]{entityPlayer.getId()});
            return new PacketPlayOutMount(packetDataSerializer);
        });
    }

    /**
     * Gives the callback a fresh buffer and releases it in finally. If the callback throws, the
     * stack trace is printed and null is returned.
     */
    private <T> T createDataSerializer(UnsafeFunction<PacketDataSerializer, T> callback) {
        PacketDataSerializer data = new PacketDataSerializer(Unpooled.buffer());
        T result = null;
        try {
            result = callback.apply(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            data.release();
        }

        return result;
    }
}
