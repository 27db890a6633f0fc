// Stand-in for the Bukkit API (org.bukkit.event.HandlerList): only the members the plug-in calls.
// The stand-in's plugin manager keeps the registrations itself; a HandlerList only marks an event type.
package org.bukkit.event;

public class HandlerList {
    public HandlerList() {
    }
}
