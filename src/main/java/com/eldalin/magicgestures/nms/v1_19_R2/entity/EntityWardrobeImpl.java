/*
 * Gives one player a wardrobe view seen only on their own client. The constructor sends the join
 * title at once, switches the player to spectator with a rewritten player-info entry, and builds
 * an armor stand at the given position. spawn hides every other player in the world from this
 * client, spawns the stand and moves the camera onto it. despawn restores the game mode, spawns
 * the other players again, returns the camera to the player and destroys the stand. sendExitTitle
 * is separate from despawn, so the caller decides when the exit title appears.
 */
package com.eldalin.magicgestures.nms.v1_19_R2.entity;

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
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.decoration.EntityArmorStand;
import net.minecraft.world.level.EnumGamemode;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_19_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_19_R2.entity.CraftPlayer;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class EntityWardrobeImpl implements IEntityWardrobe {

    private final Player player;
    private final EntityArmorStand entity;
    private final String exitTitle;

    public EntityWardrobeImpl(Player player, Location playerPosition, String joinTitle, String exitTitle) {
        this.player = player;
        this.exitTitle = exitTitle;
        // These calls run before the stand exists, so building this object already sends packets
        // and changes the game mode.
        sendTitle(joinTitle);
        spectator();
        entity = new EntityArmorStand(EntityTypes.d, ((CraftWorld) player.getWorld()).getHandle());
        entity.j(true);
        entity.b(playerPosition.getX(), playerPosition.getY(), playerPosition.getZ(), playerPosition.getYaw(), playerPosition.getPitch());
    }

    @Override
    public void spawn() {
        // Collects the entity ids of every other player in the same world, matching on UUID so the
        // player is never included.
        IntArrayList list = new IntArrayList();
        for(Player p : player.getWorld().getPlayers()) {
            if(player.getUniqueId().equals(p.getUniqueId())) continue;
            list.add(p.getEntityId());
        }
        PacketPlayOutSpawnEntity spawnEntity = new PacketPlayOutSpawnEntity(entity);
        PacketPlayOutEntityMetadata entityMetadata = new PacketPlayOutEntityMetadata(entity.ah(), entity.al().c());
        PacketPlayOutCamera packetPlayOutCamera = new PacketPlayOutCamera(entity);
        PacketPlayOutEntityDestroy packetPlayOutEntityDestroy = new PacketPlayOutEntityDestroy(list);
        // The destroy packet comes first, and the stand is spawned before the camera packet names
        // it.
        sendPackets(player, Arrays.asList(packetPlayOutEntityDestroy, spawnEntity, entityMetadata, packetPlayOutCamera));
    }

    @Override
    public void despawn() {
        // Falls back to SURVIVAL when no previous game mode is recorded.
        player.setGameMode(player.getPreviousGameMode() == null ? GameMode.SURVIVAL : player.getPreviousGameMode());
        List<Packet<?>> packets = new ArrayList<>();
        // Uses the world's players at despawn time, so this set can differ from the one hidden in
        // spawn if players joined or left in between.
        for(Player p : player.getWorld().getPlayers()) {
            if(player.getUniqueId().equals(p.getUniqueId())) continue;
            EntityPlayer entityPlayer = ((CraftPlayer) p).getHandle();
            packets.add(new PacketPlayOutNamedEntitySpawn(entityPlayer));
        }
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        // The camera returns to the player before the stand is destroyed, in the same flush.
        packets.add(new PacketPlayOutCamera(entityPlayer));
        packets.add(new PacketPlayOutEntityDestroy(new int[]{entity.ah()}));
        sendPackets(player, packets);
    }

    /**
     * Same batching as the HUD sender: returns quietly if the channel is null or not registered,
     * and flushes once after all writes.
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

    @Override
    public LivingEntity getEntity() {
        return (LivingEntity) entity.getBukkitEntity();
    }

    @Override
    public void sendExitTitle() {
        sendTitle(exitTitle);
    }

    private void sendTitle(String title) {
        IChatBaseComponent component = IChatBaseComponent.b(title)
                .c(ChatModifier.a.a(new MinecraftKey("gestures/gestures")));
        ClientboundSetTitleTextPacket titleTextPacket = new ClientboundSetTitleTextPacket(component);
        // Fade in 15, stay 7 and fade out 15 ticks, which is 37 ticks or 1.85 seconds at 20 ticks
        // per second; this is sent before the text so the timing applies to this title.
        ClientboundSetTitlesAnimationPacket animationPacket = new ClientboundSetTitlesAnimationPacket(15, 7, 15);
        sendPackets(player, Arrays.asList(animationPacket, titleTextPacket));
    }

    public void spectator() {
        // The server-side game mode changes before the info packet is built, and the packet sent
        // from it is then rewritten.
        player.setGameMode(GameMode.SPECTATOR);
        EntityPlayer p = ((CraftPlayer) player).getHandle();
        ClientboundPlayerInfoUpdatePacket packet = new ClientboundPlayerInfoUpdatePacket(ClientboundPlayerInfoUpdatePacket.a.c, p);
        try {
            // Replace the packet entries so the client sees itself in creative mode instead of spectator
            Field packetField = packet.getClass().getDeclaredField("b");
            packetField.setAccessible(true);
            ArrayList<ClientboundPlayerInfoUpdatePacket.b> list = Lists.newArrayList();
            list.add(new ClientboundPlayerInfoUpdatePacket.b(player.getUniqueId(), p.getBukkitEntity().getProfile(), false, 0, EnumGamemode.b, p.listName, null));
            packetField.set(packet, list);
            // Goes only to this player, so other players' view of them is not affected.
            p.b.a(packet);

            PacketPlayOutGameStateChange packetPlayOutGameStateChange = new PacketPlayOutGameStateChange(PacketPlayOutGameStateChange.d, 3.0F);
            p.b.a(packetPlayOutGameStateChange);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }

    }
}
