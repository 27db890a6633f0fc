// Stand-in for CraftBukkit 1.20.1 (org.bukkit.craftbukkit.v1_20_R1.entity.CraftPlayer): a Bukkit Player over a stand-in
// NMS EntityPlayer. Player API state (inventory, open inventory, permissions, game mode, sneaking) lives here;
// chat prints as `[NAME] text`.
package org.bukkit.craftbukkit.v1_20_R1.entity;

import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.EntityPlayer;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_20_R1.CraftServer;
import org.bukkit.craftbukkit.v1_20_R1.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_20_R1.inventory.CraftInventoryPlayer;
import org.bukkit.craftbukkit.v1_20_R1.inventory.CraftInventoryView;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

import standin.Console;

public class CraftPlayer extends CraftLivingEntity implements Player {
    private final CraftInventoryPlayer inventory = new CraftInventoryPlayer(this);
    private final CraftInventoryView craftingView;
    private CraftInventoryView openView;
    private int lastWindowId;
    private final Set<String> permissions = ConcurrentHashMap.newKeySet();
    private boolean op;
    private GameMode gameMode = GameMode.SURVIVAL;
    private GameMode previousGameMode;
    private boolean sneaking;

    public CraftPlayer(CraftServer server, EntityPlayer entity) {
        super(server, entity);
        craftingView = new CraftInventoryView(this, new CraftInventory(InventoryType.CRAFTING, 5, "Crafting", this), inventory, 0);
        openView = craftingView;
    }

    @Override
    public EntityPlayer getHandle() {
        return (EntityPlayer) entity;
    }

    public GameProfile getProfile() {
        return getHandle().getProfile();
    }

    @Override
    public String getName() {
        return getProfile().getName();
    }

    @Override
    public UUID getUniqueId() {
        return getProfile().getId();
    }

    @Override
    public boolean isOnline() {
        return server.getPlayer(getUniqueId()) == this;
    }

    @Override
    public Player getPlayer() {
        return isOnline() ? this : null;
    }

    @Override
    public void sendMessage(String message) {
        if (message == null) {
            return;
        }
        for (String line : message.split("\n", -1)) {
            // Printed to the console line by line, not sent to the client as in CraftBukkit.
            Console.print("[" + getName() + "] " + line);
        }
    }

    @Override
    public boolean teleport(Location location, PlayerTeleportEvent.TeleportCause cause) {
        if (!isOnline()) {
            return false;
        }
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, getLocation(), location.clone(), cause);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled() || entity.removed) {
            return false;
        }
        Location to = event.getTo();
        entity.stopRiding();
        // The event's target world is ignored, unlike CraftBukkit, which moves the player into
        // that world.
        entity.b(to.getX(), to.getY(), to.getZ(), to.getYaw(), to.getPitch());
        return true;
    }

    @Override
    public boolean hasPermission(String name) {
        // Operators pass every check here, whereas in Bukkit a permission whose default is false
        // stays denied for them unless granted.
        if (op) {
            return true;
        }
        if (permissions.contains(name.toLowerCase(Locale.ROOT))) {
            return true;
        }
        return server.getPluginManager().defaultPermission(name, false);
    }

    /** Stand-in: grants a permission (console `perm NAME PERMISSION`). */
    public void addPermission(String name) {
        permissions.add(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public boolean isOp() {
        return op;
    }

    public void setOp(boolean value) {
        op = value;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public EntityEquipment getEquipment() {
        return inventory;
    }

    @Override
    public InventoryView getOpenInventory() {
        return openView;
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        // No InventoryOpenEvent is called here, unlike CraftBukkit.
        if (openView != craftingView) {
            closeInventory();
        }
        lastWindowId = lastWindowId % 100 + 1;
        openView = new CraftInventoryView(this, inventory, this.inventory, lastWindowId);
        getHandle().bR.j = lastWindowId;
        inventory.getViewers().add(this);
        return openView;
    }

    @Override
    public void closeInventory() {
        // No InventoryCloseEvent is called here, unlike CraftBukkit.
        if (openView != craftingView) {
            openView.getTopInventory().getViewers().remove(this);
            openView = craftingView;
            getHandle().bR.j = 0;
        }
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    @Override
    public void setGameMode(GameMode mode) {
        if (mode == null) {
            throw new IllegalArgumentException("GameMode cannot be null");
        }
        // No PlayerGameModeChangeEvent is called, unlike CraftBukkit, where a cancelled one keeps
        // the old mode.
        if (mode != gameMode) {
            previousGameMode = gameMode;
            gameMode = mode;
        }
    }

    @Override
    public GameMode getPreviousGameMode() {
        return previousGameMode;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    /** Stand-in: the sneaking state (console `sneak NAME`). */
    public void setSneakingState(boolean sneaking) {
        this.sneaking = sneaking;
    }

    @Override
    public String toString() {
        return "CraftPlayer{name=" + getName() + "}";
    }
}
