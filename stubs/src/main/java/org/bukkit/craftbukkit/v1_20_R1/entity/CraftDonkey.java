// Stand-in for CraftBukkit 1.20.1 (org.bukkit.craftbukkit.v1_20_R1.entity.CraftDonkey): a Bukkit Donkey over a stand-in
// NMS EntityHorseDonkey (nothing reads its taming state, so the setters keep none).
package org.bukkit.craftbukkit.v1_20_R1.entity;

import net.minecraft.world.entity.animal.horse.EntityHorseDonkey;

import org.bukkit.craftbukkit.v1_20_R1.CraftServer;
import org.bukkit.entity.AnimalTamer;
import org.bukkit.entity.Donkey;

public class CraftDonkey extends CraftLivingEntity implements Donkey {
    private int maxDomestication = 100;

    public CraftDonkey(CraftServer server, EntityHorseDonkey entity) {
        super(server, entity);
    }

    @Override
    public EntityHorseDonkey getHandle() {
        return (EntityHorseDonkey) entity;
    }

    @Override
    public void setTamed(boolean tame) {
    }

    @Override
    public void setOwner(AnimalTamer tamer) {
    }

    /**
     * Checks the range but keeps no level, unlike CraftBukkit, which stores it on the NMS horse.
     */
    @Override
    public void setDomestication(int level) {
        if (level < 0 || level > maxDomestication) {
            throw new IllegalArgumentException("Domestication level (" + level + ") must be between 0 and max domestication level");
        }
    }

    @Override
    public int getMaxDomestication() {
        return maxDomestication;
    }

    @Override
    public void setAgeLock(boolean lock) {
    }
}
