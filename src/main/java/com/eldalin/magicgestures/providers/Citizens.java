/*
 * Puts a gesture on the Citizens NPC that the command sender has selected, and tells the sender
 * when none is selected. It picks the Bukkit entity passed with the NPC's entity to
 * getOrAddEntityGesture: first a skinnable NPC's own entity, then the NPC entity if it is a
 * Player, and last the sender if the sender is a player.
 */
package com.eldalin.magicgestures.providers;

import com.eldalin.magicgestures.MagicGestures;
import com.eldalin.magicgestures.api.data.Gesture;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.npc.skin.SkinnableEntity;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Citizens {
    private final MagicGestures plugin = MagicGestures.getInstance();
    public void equipGesture(CommandSender sender, Gesture gesture) {
        NPC npc = CitizensAPI.getDefaultNPCSelector().getSelected(sender);
        if(npc == null) {
            sender.sendMessage(plugin.getMessage("gesture.npc-not-selected"));
            return;
        }
        if(npc.getEntity() instanceof SkinnableEntity entity) {
            plugin.getGesturesLoader().getOrAddEntityGesture(npc.getEntity(), entity.getBukkitEntity(), gesture);
            return;
        }
        if(npc.getEntity() instanceof Player player) {
            plugin.getGesturesLoader().getOrAddEntityGesture(npc.getEntity(), player, gesture);
            return;
        }
        // A null or non-player NPC entity fails both checks above and ends here. If the sender is
        // not a player either, nothing is applied and no message is sent.
        if(sender instanceof Player player) {
            plugin.getGesturesLoader().getOrAddEntityGesture(npc.getEntity(), player, gesture);
        }
    }
}
