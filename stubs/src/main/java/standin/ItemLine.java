// Stand-in server plumbing for the item plug-ins (Oraxen, ItemsAdder): the console line
// `item oraxen|itemsadder ID MATERIAL`, which registers a Bukkit ItemStack of that material, named ID, in that plug-in.
// Both stand-ins register this one handler (a console word has one handler), so either or both can be enabled.
package standin;

import dev.lone.itemsadder.main.ItemsAdder;

import io.th0rgal.oraxen.OraxenPlugin;
import io.th0rgal.oraxen.items.ItemBuilder;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class ItemLine {

    private ItemLine() {
    }

    public static void run(String[] args) {
        Material material = args.length == 4 ? Material.matchMaterial(args[3]) : null;
        String plugin = args.length == 4 ? args[1].toLowerCase() : "";
        boolean enabled = plugin.equals("oraxen") ? OraxenPlugin.get() != null : plugin.equals("itemsadder") && ItemsAdder.get() != null;
        if(material == null || !enabled) {
            Console.print("Usage: item oraxen|itemsadder ID MATERIAL (that plug-in enabled)");
            return;
        }
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(args[2]);
        item.setItemMeta(meta);
        if(plugin.equals("oraxen")) {
            OraxenPlugin.get().getItems().put(args[2], new ItemBuilder(item));
        } else {
            ItemsAdder.get().getItems().put(args[2], item);
        }
        Console.print("Registered " + plugin + " item " + args[2] + " (" + material.name() + ")");
    }
}
