/*
 * Subclasses EntityHorseDonkey, created with EntityTypes.t. Many inherited methods are overridden
 * with empty bodies or constant results (0, null, false, EnumInteractionResult.d), so their
 * inherited behaviour does not run for this entity. One override picks a sound from block data.
 * The three-argument damage override also hands the same damage to every entity in cR().
 */
package com.eldalin.magicgestures.nms.v1_19_R2.entity;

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
        super(EntityTypes.t, world);
        this.a(true);
        this.z(true);
    }

    public void b(EntityHuman entityhuman) {
    }

    protected float eI() {
        return 0.0F;
    }

    public void av() {
    }

    protected void b(BlockPosition blockposition, IBlockData iblockdata) {
        IBlockData iblockdata1 = s.a_(blockposition.c());
        boolean flag = iblockdata1.a(TagsBlock.bi);

        // Uses the block at blockposition.c() when it carries tag TagsBlock.bi, and otherwise uses
        // the given block only when iblockdata.d().a() is false.
        if (flag || !iblockdata.d().a()) {
            SoundEffectType soundEffectType = flag ? iblockdata1.s() : iblockdata.s();
            // The sound's a() value is scaled down; for example, 1.0 becomes 0.15.
            this.a(soundEffectType.d(), soundEffectType.a() * 0.15F, soundEffectType.b());
        }
    }

    protected void gv() {
    }

    protected void aB() {
    }

    protected void d(DamageSource damagesource) {
    }

    public void L() {
    }

    protected SoundEffect r() {
        return null;
    }

    protected void ev() {
    }

    protected void fN() {
    }

    protected void a(SoundEffectType effect) {
    }

    @Override
    public boolean a(final float amount, final float scale, final DamageSource damagesource) {
        final int damage = this.d(amount, scale);
        // A computed damage of zero or less returns false and applies nothing to the mount or its
        // passengers.
        if (damage <= 0) {
            return false;
        }
        this.a(damagesource, damage);
        //Damage the passengers too
        if (this.bM()) {
            // Each entity in cR() receives the same damage value the mount took.
            for (final Entity entity : this.cR()) {
                entity.a(damagesource, damage);
                entity.n();
            }
        }
        return true;
    }

    public boolean n(ItemStack itemstack) {
        return false;
    }

    public boolean fP() {
        return false;
    }

    public EnumInteractionResult c(EntityHuman entityhuman, ItemStack itemstack) {
        return EnumInteractionResult.d;
    }

    public boolean a(EntityHuman entityhuman) {
        return false;
    }

    protected void u() {
    }
}
