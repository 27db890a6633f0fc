/*
 * Holds a wardrobe's id, its three locations (player, NPC and exit) and an active flag. The id is
 * fixed at construction, and the locations can be set later through setters. The flag can only
 * change once all three locations are set, which is the same condition isValid reports.
 */
package com.eldalin.magicgestures.api.data;

import org.bukkit.Bukkit;
import org.bukkit.Location;

public class Wardrobe {
    private Location npcPosition;
    private Location playerPosition;
    private Location exitPosition;
    private boolean active;
    private final String id;
    public Wardrobe(String id, Location playerPosition, Location npcPosition, Location exitPosition, boolean active){

        this.playerPosition = playerPosition;
        this.npcPosition = npcPosition;
        this.exitPosition = exitPosition;
        this.active = active;
        this.id = id;
    }

    /**
     * Starts unconfigured and inactive. All three location setters must be called before setActive
     * accepts any change.
     */
    public Wardrobe(String id){
      this(id, null, null, null, false);
    }

    /**
     * Refuses any change while a location is null, including switching to false. In that case it
     * logs a warning and leaves the flag as it was. The five-argument constructor can still set
     * active to true with null locations, because it skips this check.
     */
    public void setActive(boolean active){
        if(this.playerPosition == null || this.npcPosition == null || this.exitPosition == null) {
            Bukkit.getLogger().warning("You cannot activate the wardrobe(" + id + ") because it is not configured.");
            return;
        }
        this.active = active;
    }

    /**
     * Returns the flag after the attempt, so an unconfigured wardrobe reports its unchanged state
     * rather than the requested one.
     */
    public boolean toggleActive(){
        setActive(!this.active);
        return this.active;
    }

    public void setNpcPosition(Location npcPosition) {
        this.npcPosition = npcPosition;
    }

    public void setPlayerPosition(Location playerPosition) {
        this.playerPosition = playerPosition;
    }

    public Location getNpcPosition() {
        return npcPosition;
    }

    public Location getPlayerPosition() {
        return playerPosition;
    }

    public void setExitPosition(Location exitPosition) {
        this.exitPosition = exitPosition;
    }

    public Location getExitPosition() {
        return exitPosition;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isValid(){
        return playerPosition != null && npcPosition != null && exitPosition != null;
    }

    public String getId() {
        return id;
    }
}
