/*
 * Moves a player into a fixed camera view and back, using packets written straight into the
 * player's Netty pipeline. The constructor must run first: it sends the join title, switches the
 * player to spectator, and builds an armor stand at playerPosition in the player's world. spawn
 * hides every other player in that world from this client, shows the stand and points the camera
 * at it. despawn restores the game mode, sends every other player again, points the camera back at
 * the player and removes the stand. The channel is fetched by reflection on every send.
 */
package com.eldalin.magicgestures.nms.v1_20_R1.entity;

import com.eldalin.magicgestures.libs.playeranimator.api.nms.IEntityWardrobe;
import com.google.common.collect.Lists;

import io.netty.channel.Channel;
import io.netty.channel.ChannelPipeline;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.network.NetworkManager;
import net.minecraft.network.chat.ChatModifier;
import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.network.protocol.game.PacketPlayOutCamera;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutGameStateChange;
import net.minecraft.network.protocol.game.PacketPlayOutNamedEntitySpawn;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.server.level.EntityPlayer;
import net.minecraft.server.network.PlayerConnection;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.decoration.EntityArmorStand;
import net.minecraft.world.level.EnumGamemode;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_20_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_20_R1.entity.CraftPlayer;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class EntityWardrobeImpl implements IEntityWardrobe {
    private final Player player;
    private final EntityArmorStand entity;
    private final String exitTitle;

    public EntityWardrobeImpl(Player player, Location playerPosition, String joinTitle, String exitTitle) {
        this.player = player;
        this.exitTitle = exitTitle;
        // Both calls run before entity is assigned; they read only player and the title.
        sendTitle(joinTitle);
        spectator();
        entity = new EntityArmorStand(EntityTypes.d, ((CraftWorld)player.getWorld()).getHandle());
        entity.j(true);
        entity.b(playerPosition.getX(), playerPosition.getY(), playerPosition.getZ(), playerPosition.getYaw(), playerPosition.getPitch());
    }

    @Override
    public void spawn() {
        // Collects the entity ids of all other players now in the same world. The packets go to
        // this player only, so other clients are unaffected.
        IntArrayList list = new IntArrayList();
        for(Player other : player.getWorld().getPlayers()){
            if(player.getUniqueId().equals(other.getUniqueId())) continue;
            list.add(other.getEntityId());
        }
        PacketPlayOutSpawnEntity spawnEntity = new PacketPlayOutSpawnEntity(entity);
        PacketPlayOutEntityMetadata entityMetadata = new PacketPlayOutEntityMetadata(entity.af(), entity.aj().c());
        PacketPlayOutCamera packetPlayOutCamera = new PacketPlayOutCamera(entity);
        PacketPlayOutEntityDestroy packetPlayOutEntityDestroy = new PacketPlayOutEntityDestroy(list);
        // The order matters. The other players are removed first, then the stand is spawned and
        // given its metadata, and the camera packet comes last so that it refers to an entity the
        // client already has.
        sendPackets(player, Arrays.asList(packetPlayOutEntityDestroy, spawnEntity, entityMetadata, packetPlayOutCamera));
    }

    @Override
    public void despawn() {
        // A null previous game mode falls back to SURVIVAL.
        player.setGameMode(player.getPreviousGameMode() == null ? GameMode.SURVIVAL : player.getPreviousGameMode());
        List<Packet<?>> packets= new ArrayList<>();
        // The player list is read again here, so players who entered the world after spawn are
        // sent as well.
        for(Player other : player.getWorld().getPlayers()){
            if(player.getUniqueId().equals(other.getUniqueId())) continue;
            EntityPlayer entityPlayer = ((CraftPlayer)other).getHandle();
            packets.add(new PacketPlayOutNamedEntitySpawn(entityPlayer));
        }
        EntityPlayer entityPlayer = ((CraftPlayer)player).getHandle();
        packets.add(new PacketPlayOutCamera(entityPlayer));
        packets.add(new PacketPlayOutEntityDestroy(entity.af()));
        sendPackets(player, packets);
    }

    private void sendPackets(Player player, List<Packet<?>> packets){
        // With no channel, or one not yet registered, the packets are dropped without notice.
        Channel channel = getPrivateChannel(((CraftPlayer)player).getHandle().c);
        if(channel == null) return;
        if(!channel.isRegistered()) return;
        ChannelPipeline pipeline = channel.pipeline();
        // Every packet is written before a single flush, so the batch leaves together and in list
        // order.
        for(Packet<?> packet : packets){
            pipeline.write(packet);
        }
        pipeline.flush();
    }

    private Channel getPrivateChannel(PlayerConnection playerConnection) {
        try {
            // getDeclaredField looks only at the runtime class itself, so field h must be declared
            // there. Its value is cast to NetworkManager and its m field is returned as the
            // channel. A missing field or an access failure logs an error and yields null.
            Field privateNetworkManager = playerConnection.getClass().getDeclaredField("h");
            privateNetworkManager.setAccessible(true);
            NetworkManager networkManager = (NetworkManager) privateNetworkManager.get(playerConnection);
            return networkManager.m;
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Bukkit.getLogger().severe("Error: Channel not found");
            return null;
        }
    }

    @Override
    public LivingEntity getEntity() {
        return (LivingEntity)this.entity.getBukkitEntity();
    }

    @Override
    public void sendExitTitle() {
        sendTitle(exitTitle);
    }

    private void sendTitle(String title){
        // The title text is styled with the key gestures/gestures. The animation packet, with 15,
        // 7 and 15, is sent ahead of the text.
        IChatBaseComponent component = IChatBaseComponent.b(title).c(ChatModifier.a.a(new MinecraftKey("gestures/gestures")));
        ClientboundSetTitleTextPacket titleTextPacket = new ClientboundSetTitleTextPacket(component);
        ClientboundSetTitlesAnimationPacket animationPacket = new ClientboundSetTitlesAnimationPacket(15, 7, 15);
        sendPackets(player, Arrays.asList(animationPacket, titleTextPacket));
    }

    public void spectator(){
        player.setGameMode(GameMode.SPECTATOR);
        EntityPlayer handle = ((CraftPlayer) player).getHandle();
        // The packet's entry list, field b, is replaced by reflection with one entry for this
        // player, built from false, 0, EnumGamemode.b and the list name. It is then sent through
        // handle.c, followed by a game state change made from d and 3. If reflection fails, the
        // stack trace is printed and neither packet is sent, though the Bukkit game mode is
        // already spectator.
        final ClientboundPlayerInfoUpdatePacket packet = new ClientboundPlayerInfoUpdatePacket(ClientboundPlayerInfoUpdatePacket.a.c, handle);
        try {
            final Field packetField = packet.getClass().getDeclaredField("b");
            packetField.setAccessible(true);
            ArrayList<ClientboundPlayerInfoUpdatePacket.b> list = Lists.newArrayList();
            list.add(new ClientboundPlayerInfoUpdatePacket.b(player.getUniqueId(), handle.getBukkitEntity().getProfile(), false, 0, EnumGamemode.b, handle.listName, null));
            packetField.set(packet, list);
            handle.c.a(packet);
            PacketPlayOutGameStateChange packetPlayOutGameStateChange = new PacketPlayOutGameStateChange(PacketPlayOutGameStateChange.d, 3);
            handle.c.a(packetPlayOutGameStateChange);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
