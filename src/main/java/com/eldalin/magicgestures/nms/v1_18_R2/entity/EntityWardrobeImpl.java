/*
 * Puts one player into a wardrobe view and back out. Construction sends a title, switches the
 * player to spectator and builds an armor stand at the given position. spawn hides every other
 * player in the world from this client, shows the stand and moves the client's camera onto it.
 * despawn reverses this by restoring the game mode, respawning the other players, returning the
 * camera and destroying the stand. All packets go only to this player's connection, so other
 * clients see none of it.
 */
package com.eldalin.magicgestures.nms.v1_18_R2.entity;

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
import org.bukkit.craftbukkit.v1_18_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_18_R2.entity.CraftPlayer;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class EntityWardrobeImpl implements IEntityWardrobe {
    private final Player player;
    private final EntityArmorStand entity;
    private final String exitTitle;

    public EntityWardrobeImpl(Player player, Location playerPosition, String title, String exitTitle) {
        this.player = player;
        this.exitTitle = exitTitle;
        // player must be set before these calls, since sendTitle and spectator both send through
        // it; neither touches the stand, so the stand can be built afterwards.
        sendTitle(title);
        spectator();
        this.entity = new EntityArmorStand(EntityTypes.c, ((CraftWorld)player.getWorld()).getHandle());
        this.entity.j(true);
        this.entity.b(playerPosition.getX(), playerPosition.getY(), playerPosition.getZ(), playerPosition.getYaw(), playerPosition.getPitch());
    }

    @Override
    public void spawn() {
        // Entity ids of every other player in the same world, matched by UUID, go into one destroy
        // packet; with no other players the packet carries an empty list.
        IntArrayList list = new IntArrayList();
        for(Player p : player.getWorld().getPlayers()){
            if(player.getUniqueId().equals(p.getUniqueId()))
                continue;
            list.add(p.getEntityId());
        }
        PacketPlayOutSpawnEntity spawnEntity = new PacketPlayOutSpawnEntity(entity);
        PacketPlayOutEntityMetadata entityMetadata = new PacketPlayOutEntityMetadata(entity.ae(), entity.ai(), true);
        PacketPlayOutCamera packetPlayOutCamera = new PacketPlayOutCamera(entity);
        PacketPlayOutEntityDestroy entityDestroy = new PacketPlayOutEntityDestroy(list);
        // The destroy goes first and the camera last, so the stand exists on the client before the
        // camera is pointed at it.
        sendPackets(player, Arrays.asList(entityDestroy, spawnEntity,
                entityMetadata, packetPlayOutCamera));
    }

    @Override
    public void despawn() {
        // With no previous game mode recorded, SURVIVAL is used.
        player.setGameMode(player.getPreviousGameMode() == null ? GameMode.SURVIVAL : player.getPreviousGameMode());
        List<Packet<?>> packets = new ArrayList<>();
        // Other players are respawned from the world's current list, so players who joined after
        // spawn are sent too.
        for(Player p : player.getWorld().getPlayers()){
            if(player.getUniqueId().equals(p.getUniqueId()))
                continue;
            EntityPlayer entityPlayer = ((CraftPlayer) p).getHandle();
            packets.add(new PacketPlayOutNamedEntitySpawn(entityPlayer));
        }
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        packets.add(new PacketPlayOutCamera(entityPlayer));
        packets.add(new PacketPlayOutEntityDestroy(new int[]{entity.ae()}));
        sendPackets(player, packets);
    }

    private void sendPackets(Player player, List<Packet<?>> packets) {
        final Channel channel = ((CraftPlayer)player).getHandle().b.a.m;
        // Nothing is sent when the channel is not registered.
        if (!channel.isRegistered()) {
            return;
        }
        ChannelPipeline channelPipeline = channel.pipeline();
        for (Packet<?> p : packets) {
            channelPipeline.write(p);
        }
        channelPipeline.flush();
    }

    @Override
    public LivingEntity getEntity() {
        return (LivingEntity) entity.getBukkitEntity();
    }

    @Override
    public void sendExitTitle() {
        sendTitle(exitTitle);
    }

    private void sendTitle(String title){
        // The title text gets a style built from the key gestures/gestures.
        IChatBaseComponent chatBaseComponent = IChatBaseComponent.a(title).e()
                .c(ChatModifier.a.a(new MinecraftKey("gestures/gestures")));
        ClientboundSetTitleTextPacket packetPlayOutTitle = new ClientboundSetTitleTextPacket(chatBaseComponent);
        // The three numbers are the fade-in, stay and fade-out times in ticks, and the timing
        // packet is queued ahead of the text.
        ClientboundSetTitlesAnimationPacket packetPlayOutTitles = new ClientboundSetTitlesAnimationPacket(15, 7, 15);
        sendPackets(player, Arrays.asList(packetPlayOutTitles, packetPlayOutTitle));
    }

    public void spectator(){
        // The Bukkit game mode is changed first; the packets below then change only what this
        // player's client is told.
        player.setGameMode(GameMode.SPECTATOR);
        EntityPlayer p = ((CraftPlayer) player).getHandle();
        PacketPlayOutPlayerInfo packet = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.b, new EntityPlayer[]{p});

        try {
            // Replace the packet's entries so the player's own client receives a different game mode
            Field field = packet.getClass().getDeclaredField("b");
            field.setAccessible(true);
            List<PacketPlayOutPlayerInfo.PlayerInfoData> plist = Lists.newArrayList();
            // The single entry carries the player's profile from fq(), latency 0, mode
            // EnumGamemode.b and the current list name.
            plist.add(new PacketPlayOutPlayerInfo.PlayerInfoData(p.fq(), 0, EnumGamemode.b, p.listName));
            field.set(packet, plist);


            // Both packets go to this player's own connection alone. If the field lookup or write
            // fails, the trace is printed and neither packet is sent.
            p.b.a(packet);
            PacketPlayOutGameStateChange packetPlayOutGameStateChange = new PacketPlayOutGameStateChange(PacketPlayOutGameStateChange.d, 3.0F);
            p.b.a(packetPlayOutGameStateChange);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }

    }
}
