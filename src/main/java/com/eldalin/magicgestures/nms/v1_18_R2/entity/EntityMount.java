/*
 * A donkey-based entity with most of its inherited behaviour cut down. Many overridden hooks have
 * empty bodies, and several return false, 0.0F, null or the fixed EnumInteractionResult.d. The
 * fall-damage override and the step-sound override keep working logic, and the constructor sets
 * two flags on the new entity.
 */
package com.eldalin.magicgestures.nms.v1_18_R2.entity;

import net.minecraft.core.BlockPosition;
import net.minecraft.sounds.SoundEffect;
import net.minecraft.tags.TagsBlock;
import net.minecraft.world.EnumInteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.horse.EntityHorseDonkey;
import net.minecraft.world.entity.player.EntityHuman;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.World;
import net.minecraft.world.level.block.SoundEffectType;
import net.minecraft.world.level.block.state.IBlockData;

public class EntityMount extends EntityHorseDonkey {
    public EntityMount(World world) {
        super(EntityTypes.q, world);
        this.a(true);
        this.z(true);
    }

    public void f(EntityHuman entityhuman) {}

    protected void u() {}

    protected void a(SoundEffectType soundeffecttype) {}

    @Override
    public boolean a(float f, float f1, DamageSource damagesource) {
        // This replaces the inherited handling, so the fall damage is applied once.
        int i = this.d(f, f1);

        // d(f, f1) turns the two inputs into a whole damage amount; 0 or less means no damage and
        // a false result.
        if (i <= 0) {
            return false;
        } else {
            this.a(damagesource, i);
            // When bG() holds, each entity from cJ() takes the same amount and then has m()
            // called.
            if (this.bG()) {
                for (Entity entity : this.cJ()) {
                    entity.a(damagesource, i);
                    entity.m();
                }
            }

            return true;
        }
    }

    public EnumInteractionResult a(EntityHuman entityhuman, ItemStack itemstack) {
        return EnumInteractionResult.d;
    }

    public boolean n(ItemStack itemstack) {
        return false;
    }

    protected void ga() {}

    protected float ev() {
        return 0.0F;
    }

    protected void d(DamageSource damagesource) {}

    public void L() {}

    public boolean a(EntityHuman entityhuman) {
        return false;
    }

    public void as() {}

    protected void b(BlockPosition blockposition, IBlockData iblockdata) {
        // The sound group comes from the state at blockposition.b() when that state has tag aY_2,
        // otherwise from the stepped block. Its second value is scaled to 15 percent before the
        // sound plays.
        if (!iblockdata.c().a()) {
            IBlockData iblockdata1 = this.s.a_(blockposition.b());
            SoundEffectType blocksoundgroup1 = iblockdata1.a(TagsBlock.aY_2) ? iblockdata1.q() : iblockdata.q();

            this.a(blocksoundgroup1.d(), blocksoundgroup1.a() * 0.15F, blocksoundgroup1.b());
        }
    }

    protected void ay() {}

    protected SoundEffect r() {
        return null;
    }

    protected void ei() {}

    protected void fB() {}

    public boolean fC() {
        return false;
    }
}
