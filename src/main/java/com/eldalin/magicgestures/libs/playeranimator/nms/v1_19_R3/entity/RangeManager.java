package com.eldalin.magicgestures.libs.playeranimator.nms.v1_19_R3.entity;

import com.eldalin.magicgestures.libs.playeranimator.api.nms.IRangeManager;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.server.level.EntityPlayer;
import net.minecraft.server.level.PlayerChunkMap;

import org.bukkit.craftbukkit.v1_19_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;

/**
 * Reads and changes who sees an entity through the server's tracker entry for it.
 */
public class RangeManager implements IRangeManager {
    private final PlayerChunkMap.EntityTracker tracker;

    public RangeManager(PlayerChunkMap.EntityTracker tracker) {
        this.tracker = tracker;
    }

    /**
     * The tracker sends the entity's spawn to the player.
     */
    @Override
    public void addPlayer(Player player) {
        tracker.b(((CraftPlayer) player).getHandle());
    }

    /**
     * The tracker sends the entity's destroy to the player.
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
        for (EntityPlayer player : tracker.getPlayers()) {
            players.add(player.getBukkitEntity());
        }
        return players;
    }
}
