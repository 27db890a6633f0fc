/*
 * Runs a packet-based wardrobe view for one player. Construction already has side effects: the
 * join title is sent and the player is switched to spectator before an armor stand is built at the
 * given position. spawn hides every other player in the world from this client, spawns the stand
 * and moves the camera onto it. despawn restores the game mode, re-sends the world's other
 * players, returns the camera to the player and destroys the stand. sendExitTitle reuses the title
 * path with the stored exit text.
 */
package com.eldalin.magicgestures.nms.v1_19_R1_2.entity;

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
    private final EntityArmorStand entity;
    private final String exitTitle;

    public EntityWardrobeImpl(Player player, Location playerPosition, String joinTitle, String exitTitle){
        this.player = player;
        this.exitTitle = exitTitle;
        sendTitle(joinTitle);
        spectator();
        // The stand is only built here; it reaches the client solely through the packets in spawn.
        entity = new EntityArmorStand(EntityTypes.d, ((CraftWorld) player.getWorld()).getHandle());
        this.entity.j(true);
        entity.b(playerPosition.getX(), playerPosition.getY(), playerPosition.getZ(), playerPosition.getYaw(), playerPosition.getPitch());
    }

    @Override
    public void spawn() {
        // Collects the Bukkit entity ids of every other player currently in the world, skipping
        // the viewer by UUID, so a single destroy packet hides all of them.
        IntArrayList list = new IntArrayList();
        for(Player p : player.getWorld().getPlayers()) {
            if (player.getUniqueId().equals(p.getUniqueId()))
                continue;
            list.add(p.getEntityId());
        }
        PacketPlayOutSpawnEntity spawn = new PacketPlayOutSpawnEntity(this.entity);
        PacketPlayOutEntityMetadata metadata = new PacketPlayOutEntityMetadata(this.entity.ae(), this.entity.ai(), true);
        PacketPlayOutCamera packetPlayOutCamera = new PacketPlayOutCamera(this.entity);
        PacketPlayOutEntityDestroy destroy = new PacketPlayOutEntityDestroy(list);
        // The destroy goes first, then the stand's spawn and metadata, and the camera packet last,
        // all in one flush.
        sendPackets(player, Arrays.asList(destroy, spawn, metadata, packetPlayOutCamera));
    }

    @Override
    public void despawn() {
        // Falls back to SURVIVAL when Bukkit reports no previous game mode.
        player.setGameMode(player.getPreviousGameMode() == null ? GameMode.SURVIVAL : player.getPreviousGameMode());
        List<Packet<?>> packets = new ArrayList<>();
        // Uses the players in the world at despawn time, which can differ from the set hidden by
        // spawn.
        for(Player p : player.getWorld().getPlayers()) {
            if (player.getUniqueId().equals(p.getUniqueId()))
                continue;
            EntityPlayer entityPlayer = ((CraftPlayer) p).getHandle();
            packets.add(new PacketPlayOutNamedEntitySpawn(entityPlayer));
        }
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        // The camera is pointed back at the player before the stand is destroyed, in the same
        // flush.
        packets.add(new PacketPlayOutCamera(entityPlayer));
        packets.add(new PacketPlayOutEntityDestroy(this.entity.ae()));
        sendPackets(player, packets);
    }

    private void sendPackets(Player player, List<Packet<?>> packets) {
        Channel channel = ((CraftPlayer) player).getHandle().b.a().m;
        if (channel == null) return;
        // Same rule as elsewhere: no channel or an unregistered channel means nothing is sent.
        if (!channel.isRegistered())
            return;
        ChannelPipeline pipeline = channel.pipeline();
        for (Packet<?> p : packets)
            pipeline.write(p);
        pipeline.flush();
    }

    @Override
    public LivingEntity getEntity() {
        // The cast holds because a Bukkit armor stand is a LivingEntity.
        return (LivingEntity) this.entity.getBukkitEntity();
    }

    @Override
    public void sendExitTitle() {
        sendTitle(exitTitle);
    }

    private void sendTitle(String title){
        // The title is a literal component styled with a modifier built from the key
        // gestures/gestures.
        IChatBaseComponent component = IChatBaseComponent.b(title)
                .c(ChatModifier.a.a(new MinecraftKey("gestures/gestures")));
        ClientboundSetTitleTextPacket titlePacket = new ClientboundSetTitleTextPacket(component);
        // Title times are in ticks: 15 to fade in, 7 to stay and 15 to fade out, about 0.75 s,
        // 0.35 s and 0.75 s at 20 ticks per second. The times packet is sent ahead of the text.
        ClientboundSetTitlesAnimationPacket animationPacket = new ClientboundSetTitlesAnimationPacket(15, 7, 15);
        sendPackets(player, Arrays.asList(animationPacket, titlePacket));
    }

    public void spectator(){
        player.setGameMode(GameMode.SPECTATOR);
        EntityPlayer p = ((CraftPlayer) player).getHandle();
        PacketPlayOutPlayerInfo packet = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.b, p);
        try {
            // The packet's private field b is replaced by reflection with a one-entry list built
            // from the profile, 0, EnumGamemode.b and listName. If the field lookup or set fails,
            // the exception is printed and neither packet is passed on, but the Bukkit game mode
            // has already been set to SPECTATOR.
            Field packetField = packet.getClass().getDeclaredField("b");
            packetField.setAccessible(true);
            ArrayList<PacketPlayOutPlayerInfo.PlayerInfoData> list = Lists.newArrayList();
            list.add(new PacketPlayOutPlayerInfo.PlayerInfoData(p.getBukkitEntity().getProfile(), 0, EnumGamemode.b, p.listName, null));
            packetField.set(packet, list);
            p.b.a(packet);
            PacketPlayOutGameStateChange packetPlayOutGameStateChange = new PacketPlayOutGameStateChange(PacketPlayOutGameStateChange.d, 3.0F);
            p.b.a(packetPlayOutGameStateChange);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
