/*
 * Shows one player a camera view from an invisible armor stand, using packets sent only to that
 * player. The constructor sends the join title, switches the player to spectator and builds the
 * stand at the given position without adding it to the world. spawn hides every other player in
 * the world from this player's client, sends the stand and then moves the camera onto it. despawn
 * undoes this: it restores survival mode, re-sends the other players, returns the camera to the
 * player and destroys the stand. Every packet goes through sendPackets, and sendExitTitle sends
 * the stored exit title on its own.
 */
package com.eldalin.magicgestures.nms.v1_17_1_R1.entity;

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
import org.bukkit.craftbukkit.libs.it.unimi.dsi.fastutil.ints.IntArrayList;
import org.bukkit.craftbukkit.v1_17_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_17_R1.entity.CraftPlayer;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class EntityWardrobeImpl implements IEntityWardrobe {
    private final Player player;
    private final EntityArmorStand entity;
    private final String exitTitle;

    /**
     * Title and spectator packets go out before the stand exists. The stand only takes the
     * position, yaw and pitch here, and nothing is sent for it until spawn.
     */
    public EntityWardrobeImpl(Player player, Location playerPosition, String joinTitle, String exitTitle) {
        this.player = player;
        this.exitTitle = exitTitle;
        sendTitle(joinTitle);
        spectator();
        entity = new EntityArmorStand(EntityTypes.c, ((CraftWorld) player.getWorld()).getHandle());
        entity.setInvisible(true);
        entity.setLocation(playerPosition.getX(), playerPosition.getY(), playerPosition.getZ(), playerPosition.getYaw(), playerPosition.getPitch());
    }

    @Override
    public void spawn() {
        // Collects the entity ids of every other player in the same world. The player's own entry
        // is skipped by UUID so their own entity is not destroyed on their client.
        IntArrayList list = new IntArrayList();
        for (Player p : player.getWorld().getPlayers()){
            if(player.getUniqueId().equals(p.getUniqueId())) continue;
            list.add(p.getEntityId());
        }
        PacketPlayOutSpawnEntity spawnEntity = new PacketPlayOutSpawnEntity(entity);
        PacketPlayOutEntityMetadata entityMetadata = new PacketPlayOutEntityMetadata(entity.getId(), entity.getDataWatcher(), true);
        PacketPlayOutCamera packetPlayOutCamera = new PacketPlayOutCamera(entity);
        PacketPlayOutEntityDestroy packetPlayOutEntityDestroy = new PacketPlayOutEntityDestroy(list);
        // The destroy packet goes first so other players vanish before the view changes. The
        // camera packet goes last so it refers to an entity this client has already spawned.
        sendPackets(player, Arrays.asList(packetPlayOutEntityDestroy, spawnEntity, entityMetadata, packetPlayOutCamera));
    }

    @Override
    public void despawn() {
        // Survival is set every time, whatever mode the player had before the constructor ran.
        player.setGameMode(GameMode.SURVIVAL);
        List<Packet<?>> packets = new ArrayList<>();
        // The world's player list is read again here, so anyone who joined since spawn is also
        // re-spawned on this client.
        for(Player p : player.getWorld().getPlayers()){
            if(player.getUniqueId().equals(p.getUniqueId())) continue;
            EntityPlayer entityPlayer = ((CraftPlayer) p).getHandle();
            packets.add(new PacketPlayOutNamedEntitySpawn(entityPlayer));
        }
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        packets.add(new PacketPlayOutCamera(entityPlayer));
        // The camera returns to the player before the stand is destroyed, so the client never
        // points at a removed entity.
        packets.add(new PacketPlayOutEntityDestroy(new int[]{entity.getId()}));
        sendPackets(player, packets);
    }

    /**
     * Each packet is written to the Netty pipeline without flushing and then flushed once, so the
     * batch leaves in list order. If the channel is not registered, the packets are dropped
     * without error.
     */
    private void sendPackets(Player player, List<Packet<?>> packets){
        Channel channel = ((CraftPlayer) player).getHandle().b.a.k;
        if(!channel.isRegistered()) return;
        ChannelPipeline pipeline = channel.pipeline();
        for(Packet<?> packet : packets) {
            pipeline.write(packet);
        }
        pipeline.flush();
    }

    @Override
    public LivingEntity getEntity() {
        // Returns the stand's Bukkit wrapper cast to LivingEntity.
        return (LivingEntity) entity.getBukkitEntity();
    }

    @Override
    public void sendExitTitle() {
        sendTitle(exitTitle);
    }

    private void sendTitle(String title){
        IChatBaseComponent component = IChatBaseComponent.a(title).mutableCopy().c(ChatModifier.a.a(new MinecraftKey("gestures/gestures")));
        ClientboundSetTitleTextPacket titleTextPacket = new ClientboundSetTitleTextPacket(component);
        // Timing is in ticks: fade in 15, stay 7, fade out 15, for 37 in total. It is sent before
        // the text so that the new title uses these timings.
        ClientboundSetTitlesAnimationPacket animationPacket = new ClientboundSetTitlesAnimationPacket(15, 7, 15);
        sendPackets(player, Arrays.asList(animationPacket, titleTextPacket));
    }

    /**
     * The server records spectator mode, but the info packet sent to this client is rebuilt with a
     * single entry for this player's profile and list name, with latency 0. If the reflection
     * fails, the stack trace is printed and neither packet is sent, so the client gets no update
     * for the mode change.
     */
    public void spectator(){
        player.setGameMode(GameMode.SPECTATOR);
        EntityPlayer p = ((CraftPlayer) player).getHandle();
        PacketPlayOutPlayerInfo packet = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.b, p);
        try {
            // Replace the packet's entry list so the client sees the player in creative mode, not spectator
            Field packetField = packet.getClass().getDeclaredField("b");
            packetField.setAccessible(true);
            ArrayList<PacketPlayOutPlayerInfo.PlayerInfoData> list = Lists.newArrayList();
            list.add(new PacketPlayOutPlayerInfo.PlayerInfoData(((CraftPlayer) player).getProfile(), 0, EnumGamemode.b, p.listName));
            // The whole entry list is replaced, so the packet carries only this one entry.
            packetField.set(packet, list);
            PacketPlayOutGameStateChange packetPlayOutGameStateChange = new PacketPlayOutGameStateChange(PacketPlayOutGameStateChange.d, 3.0F);
            sendPackets(player, Arrays.asList(packet, packetPlayOutGameStateChange));
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
