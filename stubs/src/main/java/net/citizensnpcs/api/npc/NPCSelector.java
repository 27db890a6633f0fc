// Stand-in for the Citizens plug-in (net.citizensnpcs.api.npc.NPCSelector): the NPC a sender has selected.
package net.citizensnpcs.api.npc;

import org.bukkit.command.CommandSender;

public interface NPCSelector {

    /**
     * Null when the sender has selected no NPC.
     */
    NPC getSelected(CommandSender sender);
}
