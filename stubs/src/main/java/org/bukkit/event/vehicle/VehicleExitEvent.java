// Stand-in for the Bukkit API (org.bukkit.event.vehicle.VehicleExitEvent): only the members the plug-in calls.
package org.bukkit.event.vehicle;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class VehicleExitEvent extends VehicleEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();

    /**
     * The exited entity is dropped here, unlike Bukkit, which keeps it for getExited.
     */
    public VehicleExitEvent(Vehicle vehicle, LivingEntity exited) {
        super(vehicle);
    }

    private boolean cancel;

    @Override
    public boolean isCancelled() {
        return cancel;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }
}
