// Stand-in for CraftBukkit 1.20.1 (org.bukkit.craftbukkit.v1_20_R1.entity.CraftDonkey): a Bukkit Donkey over a stand-in
// NMS EntityHorseDonkey (taming state kept here).
package org.bukkit.craftbukkit.v1_20_R1.entity;

import java.util.UUID;

import net.minecraft.world.entity.animal.horse.EntityHorseDonkey;

import org.bukkit.craftbukkit.v1_20_R1.CraftServer;
import org.bukkit.entity.AnimalTamer;
import org.bukkit.entity.Donkey;

public class CraftDonkey extends CraftLivingEntity implements Donkey {
    private boolean tamed;
    private UUID owner;
    private int domestication;
    private int maxDomestication = 100;
    private boolean ageLock;

    public CraftDonkey(CraftServer server, EntityHorseDonkey entity) {
        super(server, entity);
    }

    @Override
    public EntityHorseDonkey getHandle() {
        return (EntityHorseDonkey) entity;
    }

    @Override
    public void setTamed(boolean tame) {
        tamed = tame;
    }

    @Override
    public void setOwner(AnimalTamer tamer) {
        if (tamer != null) {
            setTamed(true);
            owner = tamer.getUniqueId();
        } else {
            owner = null;
        }
    }

    @Override
    public void setDomestication(int level) {
        if (level < 0 || level > maxDomestication) {
            throw new IllegalArgumentException("Domestication level (" + level + ") must be between 0 and max domestication level");
        }
        domestication = level;
    }

    @Override
    public int getMaxDomestication() {
        return maxDomestication;
    }

    @Override
    public void setAgeLock(boolean lock) {
        ageLock = lock;
    }
}
