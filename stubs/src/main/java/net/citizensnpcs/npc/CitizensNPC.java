// Stand-in for the Citizens plug-in (net.citizensnpcs.npc.CitizensNPC): a player NPC spawned into a world as a
// skinnable player entity.
package net.citizensnpcs.npc;

import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.nms.v1_20_R1.entity.PlayerNPC;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

public class CitizensNPC implements NPC {
    private final PlayerNPC entity;

    public CitizensNPC(String name, Location location) {
        this.entity = PlayerNPC.spawn(name, location);
    }

    @Override
    public Entity getEntity() {
        return entity;
    }
}
