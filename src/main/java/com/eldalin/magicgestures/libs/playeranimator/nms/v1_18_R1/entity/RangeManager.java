package com.eldalin.magicgestures.libs.playeranimator.nms.v1_18_R1.entity;

import com.eldalin.magicgestures.libs.playeranimator.api.nms.IRangeManager;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.server.level.EntityPlayer;
import net.minecraft.server.level.PlayerChunkMap;

import org.bukkit.craftbukkit.v1_18_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

/**
 * The server's tracker entry of one entity: who sees it, and for whom it is spawned or removed.
 */
public class RangeManager implements IRangeManager {
    private final PlayerChunkMap.EntityTracker tracker;

    public RangeManager(PlayerChunkMap.EntityTracker tracker) {
        this.tracker = tracker;
    }

    /**
     * Starts tracking for this player, which sends him the entity.
     */
    @Override
    public void addPlayer(Player player) {
        tracker.b(((CraftPlayer) player).getHandle());
    }

    /**
     * Stops tracking for this player, which removes the entity from his client.
     */
    @Override
    public void removePlayer(Player player) {
        tracker.a(((CraftPlayer) player).getHandle());
    }

    @Override
    public void setRenderDistance(int distance) {
        tracker.setRange(distance);
    }

    /**
     * A new set on each call, holding the players the tracker says see the entity now.
     */
    @Override
    public Set<Player> getPlayerInRange() {
        Set<Player> players = new HashSet<>();
        for (EntityPlayer entityPlayer : tracker.getPlayers()) {
            players.add(entityPlayer.getBukkitEntity());
        }
        return players;
    }
}
