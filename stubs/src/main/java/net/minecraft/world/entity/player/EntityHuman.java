// Stand-in for the Minecraft server internals (net.minecraft.world.entity.player.EntityHuman): a player-shaped entity
// with a profile and an inventory container.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.inventory.Container;
import net.minecraft.world.level.World;

public abstract class EntityHuman extends EntityLiving {
    private final GameProfile profile;
    // the inventory container, under the names each revision reads it by
    public final Container bR = new Container(this);
    public final Container bV = bR;
    public final Container bU = bR;
    public final Container bP = bR;

    protected EntityHuman(World world, GameProfile profile) {
        super(EntityTypes.player, world);
        this.profile = profile;
        this.uuid = profile.getId();
    }

    public GameProfile getProfile() {
        return profile;
    }

    public GameProfile fq() {
        return profile;
    }
}
