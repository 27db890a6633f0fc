// Stand-in for the Citizens plug-in (net.citizensnpcs.Citizens): player NPCs in the world and each sender's
// selected NPC; console lines `npc create NAME` and `npc select PLAYER NPC`.
package net.citizensnpcs;

import java.util.HashMap;
import java.util.Map;

import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.api.npc.NPCSelector;
import net.citizensnpcs.npc.CitizensNPC;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

import standin.Console;

public class Citizens extends JavaPlugin implements NPCSelector {
    private static Citizens instance;
    private final Map<String, NPC> npcs = new HashMap<>();
    // selected NPC by sender name
    private final Map<String, NPC> selected = new HashMap<>();

    public Citizens() {
        instance = this;
    }

    public static Citizens getInstance() {
        return instance;
    }

    @Override
    public NPC getSelected(CommandSender sender) {
        return selected.get(sender.getName());
    }

    @Override
    public void onEnable() {
        Console.register("npc", args -> {
            if(args.length == 3 && args[1].equals("create")) {
                NPC npc = new CitizensNPC(args[2], Bukkit.getWorlds().get(0).getSpawnLocation());
                // Keyed by name in this stub, so a second NPC of that name replaces the entry
                // while the first entity stays spawned; Citizens itself keys NPCs by numeric id.
                npcs.put(args[2], npc);
                Console.print("NPC " + args[2] + " created (entity " + npc.getEntity().getEntityId() + ")");
            } else if(args.length == 4 && args[1].equals("select")) {
                NPC npc = npcs.get(args[3]);
                if(npc == null) {
                    Console.print("No NPC " + args[3]);
                    return;
                }
                selected.put(args[2], npc);
                Console.print(args[2] + " selected NPC " + args[3]);
            } else {
                Console.print("Usage: npc create NAME | npc select PLAYER NPC");
            }
        });
    }

    @Override
    public void onDisable() {
        if(instance == this) instance = null;
    }
}
