/*
 * Supplies tab completions for the same command, chosen by how many words have been typed. The
 * first word lists only subcommands the sender has permission for. The second lists gesture ids,
 * menu ids or wardrobe names from the plugin's loaders. The third lists npc or the wardrobe
 * actions, and candidates are matched case-insensitively against the typed prefix.
 */
package com.eldalin.magicgestures.commands;

import com.eldalin.magicgestures.MagicGestures;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class TabCommand implements TabCompleter {
    private final MagicGestures plugin;

    public TabCommand() {
        this.plugin = MagicGestures.getInstance();
    }


    @Override
    public List<String> onTabComplete(CommandSender sender, org.bukkit.command.Command cmd , String label, String[] args) {
        List<String> arguments = new ArrayList<>();
        // Guards a zero-length array; otherwise args holds at least the word being typed, which
        // may be empty and then matches every candidate.
        if(args.length == 0) return arguments;
        List<String> result = new ArrayList<>();
        switch (args.length) {
            case 1:
                if (sender.hasPermission("magicgestures.reload"))
                    arguments.add("reload");
                if (sender.hasPermission("magicgestures.menu.open"))
                    arguments.add("open");
                if (sender.hasPermission("magicgestures.gesture.command"))
                    arguments.add("play");
                if (sender.hasPermission("magicgestures.wardrobe.setup"))
                    arguments.add("wardrobe");
                for (String arg : arguments) {
                    if (arg == null || arg.isEmpty())
                        continue;
                    // Prefix match ignoring case: typed "WA" keeps only wardrobe.
                    if (arg.toLowerCase().startsWith(args[0].toLowerCase())) {
                        result.add(arg);
                    }
                }
                return result;
            case 2:
                // Second-word lists are not filtered by permission, only by prefix against the
                // loader's key set.
                if(args[0].equalsIgnoreCase("play")){
                    for (String arg : plugin.getGesturesLoader().getGestures().keySet()) {
                        if (arg == null || arg.isEmpty())
                            continue;
                        if (arg.toLowerCase().startsWith(args[1].toLowerCase())) {
                            result.add(arg);
                        }
                    }
                    return result;
                }
                if(args[0].equalsIgnoreCase("open")){
                    for (String arg : plugin.getMenuLoader().getGestureMenus().keySet()) {
                        if (arg == null || arg.isEmpty())
                            continue;
                        if (arg.toLowerCase().startsWith(args[1].toLowerCase())) {
                            result.add(arg);
                        }
                    }
                    return result;
                }
                if(args[0].equalsIgnoreCase("wardrobe")){
                    // save is always offered whatever has been typed, while wardrobe names are
                    // prefix-filtered; leave is not offered.
                    result.add("save");
                    for (String arg : plugin.getWardrobeLoader().getWardrobes().keySet()) {
                        if (arg == null || arg.isEmpty())
                            continue;
                        if (arg.toLowerCase().startsWith(args[1].toLowerCase())) {
                            result.add(arg);
                        }
                    }
                    return result;
                }
                return arguments;
            case 3:
                // npc is offered, unfiltered by prefix, only while Citizens is hooked, matching
                // the command's three-argument npc branch.
                if(args[0].equalsIgnoreCase("play") && plugin.getCitizens() != null) {
                    arguments.add("npc");
                    return arguments;
                }
                if(args[0].equalsIgnoreCase("wardrobe")){
                    // save takes no further word, so nothing is suggested.
                    if(args[1].equalsIgnoreCase("save")){
                        return arguments;
                    }
                    // The seven actions the command accepts after a wardrobe name, prefix-filtered
                    // below; typed "t" yields only toggle.
                    arguments.add("player-position");
                    arguments.add("npc-position");
                    arguments.add("exit-position");
                    arguments.add("toggle");
                    arguments.add("create");
                    arguments.add("delete");
                    arguments.add("join");
                    for (String arg : arguments) {
                        if (arg == null || arg.isEmpty())
                            continue;
                        if (arg.toLowerCase().startsWith(args[2].toLowerCase())) {
                            result.add(arg);
                        }
                    }
                    return result;
                }
                // Any other three-word combination, like four or more words below, gets an empty
                // list.
                return arguments;
            default:
                return arguments;
        }
    }
}
