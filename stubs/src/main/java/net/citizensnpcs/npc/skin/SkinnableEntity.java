// Stand-in for the Citizens plug-in (net.citizensnpcs.npc.skin.SkinnableEntity): an NPC entity that wears a skin.
package net.citizensnpcs.npc.skin;

import org.bukkit.entity.Player;

public interface SkinnableEntity {

    Player getBukkitEntity();
}
