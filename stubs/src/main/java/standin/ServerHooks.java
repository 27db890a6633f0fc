// Stand-in server plumbing: what the server does with a player's client packets once they reach his connection
// (net.minecraft.server.network.PlayerConnection calls these): the Bukkit events and their effect.
package standin;

import org.bukkit.craftbukkit.v1_20_R1.entity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerAnimationType;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.vehicle.VehicleExitEvent;
import org.bukkit.inventory.InventoryView;

public final class ServerHooks {
    private ServerHooks() {
    }

    /** A window click on a raw slot of the open view (-999 outside): fires InventoryClickEvent. */
    public static void click(CraftPlayer player, int slot, boolean shift) {
        InventoryView view = player.getOpenInventory();
        InventoryType.SlotType type;
        if (slot == InventoryView.OUTSIDE || slot < 0 || slot >= view.countSlots()) {
            type = InventoryType.SlotType.OUTSIDE;
            slot = InventoryView.OUTSIDE;
        } else if (slot < view.getTopInventory().getSize()) {
            type = view.getType() == InventoryType.CRAFTING ? (slot == 0 ? InventoryType.SlotType.RESULT : InventoryType.SlotType.CRAFTING)
                    : InventoryType.SlotType.CONTAINER;
        } else {
            int index = view.convertSlot(slot);
            type = index < 9 ? InventoryType.SlotType.QUICKBAR : index >= 36 && index <= 39 ? InventoryType.SlotType.ARMOR
                    : InventoryType.SlotType.CONTAINER;
        }
        InventoryAction action = type == InventoryType.SlotType.OUTSIDE || view.getItem(slot) == null ? InventoryAction.NOTHING
                : shift ? InventoryAction.MOVE_TO_OTHER_INVENTORY : InventoryAction.PICKUP_ALL;
        InventoryClickEvent event = new InventoryClickEvent(view, type, slot, shift ? ClickType.SHIFT_LEFT : ClickType.LEFT, action);
        player.getServer().getPluginManager().callEvent(event);
    }

    /** The arm swing: fires PlayerAnimationEvent. */
    public static void swing(CraftPlayer player) {
        player.getServer().getPluginManager().callEvent(new PlayerAnimationEvent(player, PlayerAnimationType.ARM_SWING));
    }

    /** A hot bar slot change: fires PlayerItemHeldEvent and, unless cancelled, moves the held slot. */
    public static void held(CraftPlayer player, int slot) {
        if (slot < 0 || slot > 8) {
            return;
        }
        PlayerItemHeldEvent event = new PlayerItemHeldEvent(player, player.getInventory().getHeldItemSlot(), slot);
        player.getServer().getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            player.getInventory().setHeldItemSlot(slot);
        }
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
