/*
 * Moves one player's view into a wardrobe scene and back. The constructor sends the join title,
 * switches the player to spectator and builds an armor stand at the given position without adding
 * it to the world. spawn hides the other players in the world from this player's client, spawns
 * the stand and points the camera at it; despawn restores a game mode, respawns those players on
 * the client, returns the camera to the player and destroys the stand. All packets go only to this
 * player, through its Netty pipeline.
 */
package com.eldalin.magicgestures.nms.v1_18_R1.entity;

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
import org.bukkit.craftbukkit.v1_18_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_18_R1.entity.CraftPlayer;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class EntityWardrobeImpl implements IEntityWardrobe {
    private final Player player;
    private final EntityArmorStand entity;
    /**
     * Kept because the exit title is only sent later by sendExitTitle, while the join title is
     * used at once in the constructor.
     */
    private final String exitTitle;

    public EntityWardrobeImpl(Player player, Location playerPosition, String joinTitle, String exitTitle) {
        this.player = player;
        this.exitTitle = exitTitle;
        // Title and spectator packets go out before the armor stand is built; neither step reads
        // entity.
        sendTitle(joinTitle);
        spectator();
        this.entity = new EntityArmorStand(EntityTypes.c, ((CraftWorld)player.getWorld()).getHandle());
        this.entity.j(true);
        this.entity.b(playerPosition.getX(), playerPosition.getY(), playerPosition.getZ(), playerPosition.getYaw(), playerPosition.getPitch());
    }

    @Override
    public void spawn() {
        // Collects the entity ids of the other players in the world; the player itself is skipped
        // by UUID so its own entity is not destroyed on its client.
        IntArrayList list = new IntArrayList();
        for (Player p : player.getWorld().getPlayers()) {
            if(player.getUniqueId().equals(p.getUniqueId()))
                continue;
            list.add(p.getEntityId());
        }
        PacketPlayOutSpawnEntity spawnEntity = new PacketPlayOutSpawnEntity(entity);
        PacketPlayOutEntityMetadata entityMetadata = new PacketPlayOutEntityMetadata(entity.ae(), entity.ai(), true);
        PacketPlayOutCamera packetPlayOutCamera = new PacketPlayOutCamera(entity);
        PacketPlayOutEntityDestroy packetPlayOutEntityDestroy = new PacketPlayOutEntityDestroy(list);
        // Destroy goes first, then spawn and metadata, and the camera last so it points at an
        // entity the client already has.
        sendPackets(player, Arrays.asList(packetPlayOutEntityDestroy, spawnEntity, entityMetadata, packetPlayOutCamera));
    }

    @Override
    public void despawn() {
        // Restores the mode that spectator() replaced, with SURVIVAL when no previous mode is
        // recorded.
        player.setGameMode(player.getPreviousGameMode() == null ? GameMode.SURVIVAL : player.getPreviousGameMode());
        List<Packet<?>> packets = new ArrayList<>();
        // Respawns the players currently in the world, which may differ from those that spawn hid.
        for (Player p : player.getWorld().getPlayers()) {
            if(player.getUniqueId().equals(p.getUniqueId()))
                continue;
            EntityPlayer entityPlayer = ((CraftPlayer)p).getHandle();
            packets.add(new PacketPlayOutNamedEntitySpawn(entityPlayer));
        }
        EntityPlayer entityPlayer = ((CraftPlayer)player).getHandle();
        // The camera returns to the player before the stand's destroy packet, so the view is moved
        // off the stand before it goes.
        packets.add(new PacketPlayOutCamera(entityPlayer));
        packets.add(new PacketPlayOutEntityDestroy(entity.ae()));
        sendPackets(player, packets);
    }

    /**
     * A single flush sends the batch; an unregistered channel drops the whole batch silently.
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

    @Override
    public LivingEntity getEntity() {
        return (LivingEntity) entity.getBukkitEntity();
    }

    @Override
    public void sendExitTitle() {
        sendTitle(exitTitle);
    }

    private void sendTitle(String title){
        IChatBaseComponent component = IChatBaseComponent.a(title).e().c(ChatModifier.a.a(new MinecraftKey("gestures/gestures")));
        ClientboundSetTitleTextPacket titleTextPacket = new ClientboundSetTitleTextPacket(component);
        // Timing is 15, 7 and 15 ticks for fade-in, stay and fade-out, written before the text
        // packet so it applies to this title.
        ClientboundSetTitlesAnimationPacket animationPacket = new ClientboundSetTitlesAnimationPacket(15, 7, 15);
        sendPackets(player, Arrays.asList(animationPacket, titleTextPacket));
    }

    /**
     * Sets the server-side mode to SPECTATOR, then builds a player-info packet for p and replaces
     * its private field b by reflection with one entry carrying EnumGamemode.b and 0 as its second
     * argument, and sends it to this player alone. A game-state change with
     * PacketPlayOutGameStateChange.d and 3F follows. If field b cannot be found or set, the stack
     * trace is printed and neither packet is sent.
     */
    public void spectator() {
        player.setGameMode(GameMode.SPECTATOR);
        EntityPlayer p = ((CraftPlayer)player).getHandle();
        PacketPlayOutPlayerInfo packet = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.b, p);
        try {
            Field packetField = packet.getClass().getDeclaredField("b");
            packetField.setAccessible(true);
            ArrayList<PacketPlayOutPlayerInfo.PlayerInfoData> list = Lists.newArrayList();
            list.add(new PacketPlayOutPlayerInfo.PlayerInfoData(((CraftPlayer) player).getProfile(), 0, EnumGamemode.b, p.listName));
            packetField.set(packet, list);
            p.b.a(packet);
            PacketPlayOutGameStateChange packetPlayOutGameStateChange = new PacketPlayOutGameStateChange(PacketPlayOutGameStateChange.d, 3F);
            p.b.a(packetPlayOutGameStateChange);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
