// Stand-in server plumbing: what the server does with a player's client packets once they reach his connection
// (net.minecraft.server.network.PlayerConnection calls these): the Bukkit events and their effect.
package standin;

import org.bukkit.craftbukkit.v1_20_R1.entity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.vehicle.VehicleExitEvent;
import org.bukkit.inventory.InventoryView;

public final class ServerHooks {
    private ServerHooks() {
    }

    /** A window click on a raw slot of the open view (-999 outside): fires InventoryClickEvent. */
    public static void click(CraftPlayer player, int slot, boolean shift) {
        InventoryView view = player.getOpenInventory();
        if (slot < 0 || slot >= view.countSlots()) {
            slot = InventoryView.OUTSIDE;
        }
        InventoryClickEvent event = new InventoryClickEvent(view, slot, shift ? ClickType.SHIFT_LEFT : ClickType.LEFT);
        player.getServer().getPluginManager().callEvent(event);
    }

    /** A hot bar slot change: moves the held slot. */
    public static void held(CraftPlayer player, int slot) {
        if (slot < 0 || slot > 8) {
            return;
        }
        player.getInventory().setHeldItemSlot(slot);
    }

    /** Sneak while riding: fires VehicleExitEvent (for a vehicle) and, unless cancelled, gets off. */
    public static void dismount(CraftPlayer player) {
        Entity vehicle = player.getVehicle();
        if (vehicle == null) {
            return;
        }
        if (vehicle instanceof Vehicle v) {
            VehicleExitEvent event = new VehicleExitEvent(v, player);
            player.getServer().getPluginManager().callEvent(event);
            if (event.isCancelled()) {
                return;
            }
        }
        player.getHandle().stopRiding();
    }
}
