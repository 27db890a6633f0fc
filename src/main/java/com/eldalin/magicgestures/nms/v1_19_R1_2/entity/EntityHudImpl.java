/*
 * Shows a HUD to one player using packets only. A slime is built in the constructor and only ever
 * reaches that client through packets: a spawn, its metadata and a mount packet that links it with
 * the player. Action-bar text is pushed on demand, and despawn clears the action bar and destroys
 * the slime on that client. The front and side values are only stored for callers; nothing else in
 * the class reads them.
 */
package com.eldalin.magicgestures.nms.v1_19_R1_2.entity;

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
import org.bukkit.craftbukkit.v1_19_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class EntityHudImpl implements IEntityHud {

    private final EntitySlime entity;
    private final Player player;
    private float front;
    private float side;

    public EntityHudImpl(Player player){
        this.player = player;
        Location location = player.getLocation();
        // The slime takes the player's coordinates and rotation at construction time; later player
        // movement does not change what spawn sends.
        this.entity = new EntitySlime(EntityTypes.aG, ((CraftWorld) player.getWorld()).getHandle());
        this.entity.j(true);
        this.entity.d(true);
        this.entity.b(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
    }

    @Override
    public void spawn() {
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        PacketPlayOutSpawnEntity spawn = new PacketPlayOutSpawnEntity(this.entity);
        PacketPlayOutEntityMetadata metadata = new PacketPlayOutEntityMetadata(this.entity.ae(), this.entity.ai(), true);
        // The mount packet comes after the spawn and metadata, and all three are written in one
        // flush.
        PacketPlayOutMount mount = mountedPacket(entityPlayer, this.entity);
        sendPackets(player, Arrays.asList(spawn, metadata, mount));
    }

    @Override
    public void despawn() {
        PacketPlayOutEntityDestroy destroy = new PacketPlayOutEntityDestroy(this.entity.ae());
        // The action bar is overwritten with a component built from an empty string, and that
        // packet goes ahead of the destroy in the same flush.
        ClientboundSetActionBarTextPacket textPacket = new ClientboundSetActionBarTextPacket(IChatBaseComponent.a(""));
        sendPackets(player, Arrays.asList(textPacket, destroy));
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
        // JsonPrimitive.toString produces a quoted, escaped JSON string, so text such as a"b
        // becomes {"text": "a\"b"} and quotes in the text cannot break the JSON.
        IChatBaseComponent component = IChatBaseComponent.ChatSerializer.a("{\"text\": " + new JsonPrimitive(text) + "}");
        ClientboundSetActionBarTextPacket textPacket = new ClientboundSetActionBarTextPacket(component);
        sendPackets(player, List.of(textPacket));
    }

    @Override
    public LivingEntity getBukkitEntity() {
        return null;
    }

    private void sendPackets(Player player, List<Packet<?>> packets) {
        Channel channel = ((CraftPlayer) player).getHandle().b.a().m;
        // Nothing is sent when the channel is missing or not registered; otherwise every packet is
        // written in list order and a single flush follows.
        if (channel == null) return;
        if (!channel.isRegistered())
            return;
        ChannelPipeline pipeline = channel.pipeline();
        for (Packet<?> p : packets)
            pipeline.write(p);
        pipeline.flush();
    }

    /**
     * Builds the packet from a hand-written buffer: first the mounted entity's ae() passed to d,
     * then a one-element int array holding the player's ae().
     */
    public PacketPlayOutMount mountedPacket(EntityPlayer entityPlayer, EntityLiving mounted) {
        return createDataSerializer(paramPacketDataSerializer -> {
            paramPacketDataSerializer.d(mounted.ae());
            paramPacketDataSerializer.a(new int[] { entityPlayer.ae() });
            return new PacketPlayOutMount(paramPacketDataSerializer);
        });
    }

    /**
     * The buffer is released in the finally block on every path. If the callback throws, the stack
     * trace is printed and null is returned, since packet was never assigned.
     */
    private <T> T createDataSerializer(UnsafeFunction<PacketDataSerializer, T> callback) {
        PacketDataSerializer data = new PacketDataSerializer(Unpooled.buffer());
        T packet = null;
        try {
            packet = callback.apply(data);
        } catch (Exception ex) {
            ex.printStackTrace();
            return packet;
        } finally {
            data.release();
        }
        return packet;
    }
}
