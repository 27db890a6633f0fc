/*
 * Builds a HUD that exists only in packets sent to one player. An invisible slime is created at
 * the player's position but never added to the world by this class. `spawn` sends it to that
 * player's client and mounts the player on it. `sendHudData` shows text on the action bar, and
 * `despawn` clears that text and removes the slime. Packets are written straight into the player's
 * Netty pipeline.
 */
package com.eldalin.magicgestures.nms.v1_17_1_R1.entity;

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
    /**
     * Lives only client-side; its id and data watcher are used to build the spawn, metadata, mount
     * and destroy packets.
     */
    private final EntitySlime entity;
    private final Player player;
    /**
     * `front` and `side` are only stored and returned here; nothing in this class reads them.
     */
    private float front;
    private float side;

    public EntityHudImpl(Player player) {
        this.player = player;
        Location location = player.getLocation();
        this.entity = new EntitySlime(EntityTypes.aD, ((CraftWorld) player.getWorld()).getHandle());
        entity.setInvisible(true);
        // Position is fixed at construction, so the spawn packet uses where the player stood when
        // this object was made.
        entity.setLocation(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
    }

    @Override
    public void spawn() {
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        PacketPlayOutSpawnEntity packetPlayOutSpawnEntity = new PacketPlayOutSpawnEntity(entity);
        // Carries the slime's data watcher, including the invisible flag set in the constructor.
        PacketPlayOutEntityMetadata packetPlayOutEntityMetadata = new PacketPlayOutEntityMetadata(this.entity.getId(), this.entity.getDataWatcher(), true);
        PacketPlayOutMount packetPlayOutMount = mountedPacket(entityPlayer, entity);
        // Sent in this order so the slime exists on the client before metadata and the mount refer
        // to its id.
        sendPackets(player, Arrays.asList(packetPlayOutSpawnEntity, packetPlayOutEntityMetadata, packetPlayOutMount));
    }

    @Override
    public void despawn() {
        PacketPlayOutEntityDestroy packetPlayOutEntityDestroy = new PacketPlayOutEntityDestroy(new int[]{this.entity.getId()});
        ClientboundSetActionBarTextPacket clientboundSetActionBarTextPacket = new ClientboundSetActionBarTextPacket(IChatBaseComponent.a(""));
        // The action bar is blanked first, then the slime is destroyed for this client.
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
    public void sendHudData(String data) {
        // data is escaped into a JSON string, so any text keeps the JSON valid.
        IChatBaseComponent component = IChatBaseComponent.ChatSerializer.a("{\"text\": " + new JsonPrimitive(data) + "}");
        ClientboundSetActionBarTextPacket clientboundSetActionBarTextPacket = new ClientboundSetActionBarTextPacket(component);
        sendPackets(player, List.of(clientboundSetActionBarTextPacket));
    }

    @Override
    public LivingEntity getBukkitEntity() {
        // No Bukkit entity backs the slime, so callers get null.
        return null;
    }

    private void sendPackets(Player player, List<Packet<?>> packets) {
        // A channel that is no longer registered gets nothing written.
        Channel channel = ((CraftPlayer) player).getHandle().b.a.k;
        if (!channel.isRegistered()) return;

        ChannelPipeline pipeline = channel.pipeline();
        for (Packet<?> packet : packets)
            pipeline.write(packet);
        // All packets are queued with `write` and sent together by a single `flush`.
        pipeline.flush();
    }

    /**
     * Fills a buffer with the vehicle id followed by an array of passenger ids, then lets the
     * packet read it back. Here the slime is the vehicle and the player is its only passenger.
     */
    public PacketPlayOutMount mountedPacket(EntityPlayer entityPlayer, EntityLiving mounted) {
        return createDataSerializer(packetDataSerializer -> {
            packetDataSerializer.d(mounted.getId());
            packetDataSerializer.a(new int[]{entityPlayer.getId()});
            return new PacketPlayOutMount(packetDataSerializer);
        });
    }

    /**
     * Uses a fresh unpooled buffer that `finally` releases on both paths. If the callback throws,
     * the stack trace is printed and null is returned.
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
