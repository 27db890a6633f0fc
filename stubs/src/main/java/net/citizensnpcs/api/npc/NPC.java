// Stand-in for the Citizens plug-in (net.citizensnpcs.api.npc.NPC): an NPC and its entity in the world.
package net.citizensnpcs.api.npc;

import org.bukkit.entity.Entity;

public interface NPC {

    /**
     * The spawned entity, null when the NPC is not spawned.
     */
    Entity getEntity();
}
