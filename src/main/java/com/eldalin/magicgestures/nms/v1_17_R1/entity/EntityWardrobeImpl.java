/*
 * Moves one player into a wardrobe view using packets sent only to that player. The constructor
 * shows the join title, switches the player to spectator, and builds an invisible armor stand at
 * the given position; the stand is not added to the server world here. spawn hides every other
 * player in the world from this client, spawns the stand client-side and moves the camera onto it.
 * despawn returns the player to survival, respawns the other players on this client, restores the
 * camera and destroys the stand. Construct, spawn, then despawn is the order the packets assume;
 * sendExitTitle shows the stored exit title.
 */
package com.eldalin.magicgestures.nms.v1_17_R1.entity;

import com.eldalin.magicgestures.libs.playeranimator.api.nms.IEntityWardrobe;
import com.google.common.collect.Lists;

import io.netty.channel.Channel;
import io.netty.channel.ChannelPipeline;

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
import org.bukkit.craftbukkit.v1_17_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_17_R1.entity.CraftPlayer;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class EntityWardrobeImpl implements IEntityWardrobe {
    private final Player player;
    private final EntityArmorStand entity;
    /**
     * Kept until sendExitTitle.
     */
    private final String exitTitle;
    public EntityWardrobeImpl(Player player, Location playerPosition, String joinTitle, String exitTitle) {
        this.player = player;
        this.exitTitle = exitTitle;
        // The title and the spectator switch are sent before the armor stand exists.
        sendTitle(joinTitle);
        spectator();
        this.entity = new EntityArmorStand(EntityTypes.c, ((CraftWorld) player.getWorld()).getHandle());
        entity.setInvisible(true);
        entity.setLocation(playerPosition.getX(), playerPosition.getY(), playerPosition.getZ(), playerPosition.getYaw(), playerPosition.getPitch());
    }

    @Override
    public void spawn() {
        List<Packet<?>> packets = new ArrayList<>();
        // Other players are destroyed only on this client; on the server they stay as they are.
        for(Player p : player.getWorld().getPlayers()) {
            if (player.getUniqueId().equals(p.getUniqueId())) {
                continue;
            }
            packets.add(new PacketPlayOutEntityDestroy(p.getEntityId()));
        }
        packets.add(new PacketPlayOutSpawnEntity(entity));
        packets.add(new PacketPlayOutEntityMetadata(entity.getId(), entity.getDataWatcher(), true));
        // The camera packet follows the spawn and metadata, so the client already knows the stand
        // when the view switches to it.
        packets.add(new PacketPlayOutCamera(entity));

        sendPackets(player, packets);
    }

    @Override
    public void despawn() {
        // Sets survival outright; the game mode held before the wardrobe is not kept here.
        player.setGameMode(GameMode.SURVIVAL);
        List<Packet<?>> packets = new ArrayList<>();
        for(Player p : player.getWorld().getPlayers()) {
            if (player.getUniqueId().equals(p.getUniqueId())) {
                continue;
            }
            EntityPlayer entityPlayer = ((CraftPlayer) p).getHandle();
            // Each other player in the world is sent again to this client as a named entity spawn.
            packets.add(new PacketPlayOutNamedEntitySpawn(entityPlayer));
        }
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        // The camera returns to the player before the stand is destroyed.
        packets.add(new PacketPlayOutCamera(entityPlayer));
        packets.add(new PacketPlayOutEntityDestroy(entity.getId()));
        sendPackets(player, packets);
    }

    private void sendPackets(Player player, List<Packet<?>> packets) {
        Channel channel = ((CraftPlayer) player).getHandle().b.a.k;
        if (!channel.isRegistered()) return;
        ChannelPipeline pipeline = channel.pipeline();
        for (Packet<?> packet : packets) {
            pipeline.write(packet);
        }
        pipeline.flush();
    }

    @Override
    public LivingEntity getEntity() {
        return (LivingEntity) entity.getBukkitEntity();
    }

    @Override
    public void sendExitTitle() {
        sendTitle(this.exitTitle);
    }

    private void sendTitle(String title) {
        // Applies a style built from the gestures/gestures resource key to the title text.
        IChatBaseComponent component = IChatBaseComponent.a(title).mutableCopy().c(ChatModifier.a.a(new MinecraftKey("gestures/gestures")));
        ClientboundSetTitleTextPacket titleTextPacket = new ClientboundSetTitleTextPacket(component);
        // Timings of 15, 7 and 15 ticks for fade in, stay and fade out; the timings are sent
        // before the text in the same batch.
        ClientboundSetTitlesAnimationPacket animationPacket = new ClientboundSetTitlesAnimationPacket(15, 7, 15);
        sendPackets(player, Arrays.asList(animationPacket, titleTextPacket));
    }

    /**
     * Sets spectator on the server, then sends a player-info packet whose entry list is replaced
     * through reflection on field "b" with one entry for this player (latency 0, EnumGamemode.b),
     * together with a game state change d of 3.0f. If reflection fails, only the stack trace is
     * printed and neither packet is sent, though the server game mode has already changed.
     */
    public void spectator() {
        player.setGameMode(GameMode.SPECTATOR);
        EntityPlayer p = ((CraftPlayer) player).getHandle();
        PacketPlayOutPlayerInfo packet = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.b, new EntityPlayer[]{p});
        try {
            Field packetField = packet.getClass().getDeclaredField("b");
            packetField.setAccessible(true);
            ArrayList<PacketPlayOutPlayerInfo.PlayerInfoData> list = Lists.newArrayList();
            list.add(new PacketPlayOutPlayerInfo.PlayerInfoData(((CraftPlayer) player).getProfile(), 0, EnumGamemode.b, p.listName));
            packetField.set(packet, list);
            PacketPlayOutGameStateChange packetPlayOutGameStateChange = new PacketPlayOutGameStateChange(PacketPlayOutGameStateChange.d, 3.0f);
            sendPackets(player, Arrays.asList(packet, packetPlayOutGameStateChange));
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
