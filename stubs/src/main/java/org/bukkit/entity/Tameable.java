// Stand-in for the Bukkit API (org.bukkit.entity.Tameable): only the members the plug-in calls.
package org.bukkit.entity;

public interface Tameable extends Breedable {
    void setTamed(boolean tame);

    void setOwner(AnimalTamer tamer);
}
