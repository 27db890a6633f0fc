// Stand-in for the Minecraft server internals (net.minecraft.world.entity.EntityTypes): the entity kinds, under the
// field names each revision uses.
package net.minecraft.world.entity;

import net.minecraft.world.entity.animal.horse.EntityHorseDonkey;
import net.minecraft.world.entity.decoration.EntityArmorStand;
import net.minecraft.world.entity.monster.EntitySlime;
import net.minecraft.world.entity.player.EntityHuman;

public class EntityTypes<T extends Entity> {
    private static final EntityTypes<EntityHorseDonkey> DONKEY = new EntityTypes<>("donkey");
    private static final EntityTypes<EntitySlime> SLIME = new EntityTypes<>("slime");
    private static final EntityTypes<EntityArmorStand> ARMOR_STAND = new EntityTypes<>("armor_stand");

    public static final EntityTypes<EntityHuman> player = new EntityTypes<>("player");
    /**
     * Here q, s, t and w are the same donkey type. In a server each such field is its own entity
     * kind.
     */
    public static final EntityTypes<EntityHorseDonkey> q = DONKEY;
    public static final EntityTypes<EntityHorseDonkey> s = DONKEY;
    public static final EntityTypes<EntityHorseDonkey> t = DONKEY;
    public static final EntityTypes<EntityHorseDonkey> w = DONKEY;
    public static final EntityTypes<EntitySlime> aD = SLIME;
    public static final EntityTypes<EntitySlime> aG = SLIME;
    public static final EntityTypes<EntitySlime> aH = SLIME;
    public static final EntityTypes<EntitySlime> aL = SLIME;
    public static final EntityTypes<EntityArmorStand> c = ARMOR_STAND;
    public static final EntityTypes<EntityArmorStand> d = ARMOR_STAND;

    private final String name;

    private EntityTypes(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
