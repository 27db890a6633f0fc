/*
 * Builds an EntitySlime for a single player, carries that player on it as a passenger, and uses
 * the action bar as a text display. The entity is never added to the world here; it reaches the
 * client only through packets. The constructor places it at the player's location when it is
 * built. spawn sends the spawn, metadata and mount packets, and despawn sends an action bar packet
 * and then destroys the entity. setDirection only stores front and side so that getFront and
 * getSide can read them back.
 */
package com.eldalin.magicgestures.nms.v1_19_R2.entity;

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
import org.bukkit.craftbukkit.v1_19_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_19_R2.entity.CraftPlayer;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class EntityHudImpl implements IEntityHud {

    private final EntitySlime entity;
    private final Player player;
    /**
     * Written only by setDirection; nothing in this class reads these values except their getters.
     */
    private float front;
    private float side;

    public EntityHudImpl(final Player player){
        this.player = player;
        Location location = player.getLocation();
        entity = new EntitySlime(EntityTypes.aH, ((CraftWorld) player.getWorld()).getHandle());
        entity.j(true);
        entity.d(true);
        // Position and angles come from the location read in the constructor, so a later spawn
        // still uses where the player stood at construction.
        entity.b(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
    }

    @Override
    public void spawn() {
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        PacketPlayOutSpawnEntity packetPlayOutSpawnEntity = new PacketPlayOutSpawnEntity(entity);
        PacketPlayOutEntityMetadata packetPlayOutEntityMetadata = new PacketPlayOutEntityMetadata(entity.ah(), entity.al().c());
        PacketPlayOutMount packetPlayOutMount = mountedPacket(entityPlayer, entity);
        // Spawn goes first so the client knows the entity id before the metadata and mount packets
        // refer to it.
        sendPackets(player, Arrays.asList(packetPlayOutSpawnEntity, packetPlayOutEntityMetadata, packetPlayOutMount));
    }

    @Override
    public void despawn() {
        PacketPlayOutEntityDestroy packetPlayOutEntityDestroy = new PacketPlayOutEntityDestroy(new int[]{entity.ah()});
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
        // JsonPrimitive prints the text as a quoted, escaped JSON string, so quotes in it cannot
        // break the JSON; for example, the text a"b gives {"text": "a\"b"}.
        IChatBaseComponent component = IChatBaseComponent.ChatSerializer.a("{\"text\": " + new JsonPrimitive(text) + "}");
        ClientboundSetActionBarTextPacket clientboundSetActionBarTextPacket = new ClientboundSetActionBarTextPacket(component);
        sendPackets(player, List.of(clientboundSetActionBarTextPacket));
    }

    @Override
    public LivingEntity getBukkitEntity() {
        return null;
    }

    /**
     * Returns quietly, with no error, if the channel is null or not registered. Writing through
     * the pipeline rather than a context means every outbound handler sees these packets, and one
     * flush at the end sends them together.
     */
    private void sendPackets(final Player player, List<Packet<?>> packets) {
        final Channel channel = ((CraftPlayer) player).getHandle().b.a().m;

        if (channel == null) return;
        if (!channel.isRegistered()) return;

        ChannelPipeline pipeline = channel.pipeline();
        for(Packet<?> packet : packets){
            pipeline.write(packet);
        }
        pipeline.flush();
    }

    /**
     * The vehicle id goes into the buffer first, then an array holding only this player's id, and
     * the packet is read back from the same buffer.
     */
    public PacketPlayOutMount mountedPacket(final EntityPlayer entityPlayer, final EntityLiving mounted) {
        //Create a packet and serializer
        return createDataSerializer(packetDataSerializer -> {

            //Write the mounted entity id and the passenger ids to the packet
            packetDataSerializer.d(mounted.ah());
            packetDataSerializer.a(new int[]{entityPlayer.ah()});

            return new PacketPlayOutMount(packetDataSerializer);
        });
    }

    /**
     * Runs the callback on a fresh unpooled buffer and releases the buffer in finally whether or
     * not the callback succeeds. An exception is printed and the method returns null.
     */
    private <T> T createDataSerializer(final UnsafeFunction<PacketDataSerializer, T> callback) {
        final PacketDataSerializer data = new PacketDataSerializer(Unpooled.buffer());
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
}
