/*
 * Watches the packets written to one player's connection and, when an entity is spawned or
 * destroyed for that player, spawns or despawns any PlayerModel tied to that entity for the same
 * player before letting the packet through unchanged. Entities are resolved in the player's
 * current world through a LevelEntityGetter found once by reflection when the class loads, with a
 * fixed fallback when none is found. Inbound traffic is only passed along.
 */
package com.eldalin.magicgestures.libs.playeranimator.nms.v1_18_R1.network;

import com.eldalin.magicgestures.libs.playeranimator.api.PlayerAnimator;
import com.eldalin.magicgestures.libs.playeranimator.api.model.player.PlayerModel;

import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;

import java.lang.reflect.Method;

import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;
import net.minecraft.network.protocol.game.PacketPlayOutNamedEntitySpawn;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntityLiving;
import net.minecraft.server.level.EntityPlayer;
import net.minecraft.server.level.WorldServer;
import net.minecraft.world.level.entity.LevelEntityGetter;

import org.bukkit.entity.Entity;

public class PAChannelHandler extends ChannelDuplexHandler {

    private static Method entityGetter;
    private final EntityPlayer player;

    public PAChannelHandler(EntityPlayer player) {
        this.player = player;
    }

    static {
        // Class.getMethods has no set order, so if several public methods return a strict subtype
        // of LevelEntityGetter, which one is kept is not fixed; with none, entityGetter stays
        // null.
        for (Method method : WorldServer.class.getMethods()) {
            if (LevelEntityGetter.class.isAssignableFrom(method.getReturnType())
                    && method.getReturnType() != LevelEntityGetter.class) {
                entityGetter = method;
                break;
            }
        }
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        // This revision has no bundle packet: every spawn and destroy packet comes on its own.
        // Handle entity spawning
        if (msg instanceof PacketPlayOutSpawnEntity) {
            PacketPlayOutSpawnEntity spawn = (PacketPlayOutSpawnEntity) msg;
            handleEntitySpawn(spawn.a());
        } else if (msg instanceof PacketPlayOutSpawnEntityLiving) {
            // Living entities other than players are spawned with their own packet here.
            PacketPlayOutSpawnEntityLiving spawn = (PacketPlayOutSpawnEntityLiving) msg;
            handleEntitySpawn(spawn.a());
        } else if (msg instanceof PacketPlayOutNamedEntitySpawn) {
            PacketPlayOutNamedEntitySpawn spawn = (PacketPlayOutNamedEntitySpawn) msg;
            handleEntitySpawn(spawn.a());

            // Handle entity despawning
        } else if (msg instanceof PacketPlayOutEntityDestroy) {
            PacketPlayOutEntityDestroy destroy = (PacketPlayOutEntityDestroy) msg;
            // One destroy packet can list several ids, and each is handled on its own.
            for (int id : destroy.a()) {
                handleEntityDespawn(id);
            }
        }

        // Model handling runs first; then every message, matched or not, continues down the
        // pipeline as is.
        super.write(ctx, msg, promise);
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        super.channelRead(ctx, msg);
    }

    private void handleEntitySpawn(int id) {
        // The id is resolved in the WorldServer given by player.x() when the packet is written.
        Entity entity = getEntityAsync(player.x(), id);
        PlayerModel model = PlayerAnimator.api.getModelManager().getPlayerModel(entity);
        if (model == null) return;
        // The model receives this connection's Bukkit player as the one to spawn for.
        model.spawn(player.getBukkitEntity());
    }

    private void handleEntityDespawn(int id) {
        Entity entity = getEntityAsync(player.x(), id);
        PlayerModel model = PlayerAnimator.api.getModelManager().getPlayerModel(entity);
        if (model == null) return;
        model.despawn(player.getBukkitEntity());
    }

    /**
     * Gives null when the getter holds no entity for the id.
     */
    protected Entity getEntityAsync(WorldServer world, int id) {
        net.minecraft.world.entity.Entity entity = getEntityGetter(world).a(id);
        return entity == null ? null : entity.getBukkitEntity();
    }

    /**
     * Without a reflected method, level.M.d() is used instead. Otherwise that method is invoked on
     * the level; any Throwable it raises is swallowed and null is returned.
     */
    public static LevelEntityGetter<net.minecraft.world.entity.Entity> getEntityGetter(WorldServer level) {
        if (entityGetter == null) return level.M.d();
        try {
            return (LevelEntityGetter<net.minecraft.world.entity.Entity>) entityGetter.invoke(level);
        } catch (Throwable ignored) {
        }

        return null;
    }

    public EntityPlayer getPlayer() {
        return player;
    }
}
