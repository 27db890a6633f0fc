// Stand-in for the Bukkit API (org.bukkit.event.entity.EntityDamageEvent): only the members the plug-in calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.HandlerList;

public class EntityDamageEvent extends EntityEvent {
    private static final HandlerList handlers = new HandlerList();
    private double damage;

    /**
     * The cause is not kept here, unlike Bukkit, which returns it from getCause.
     */
    public EntityDamageEvent(Entity damagee, DamageCause cause, double damage) {
        super(damagee);
        this.damage = damage;
    }

    public double getDamage() {
        return damage;
    }

    public enum DamageCause {
        CONTACT,
        ENTITY_ATTACK,
        PROJECTILE,
        FALL,
        FIRE,
        LAVA,
        DROWNING,
        VOID,
        MAGIC,
        CUSTOM
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }
}
