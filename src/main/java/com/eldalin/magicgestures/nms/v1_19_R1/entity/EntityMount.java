/*
 * Subclass of EntityHorseDonkey, created with EntityTypes.s in the given world, with a(true) and
 * z(true) applied in the constructor. Most of the inherited methods it overrides are left empty or
 * return a fixed value (false, 0.0F, null or EnumInteractionResult.d), so the superclass code
 * behind them never runs for this entity. Only two overrides hold logic: one picks a block sound,
 * and one applies a computed amount to this entity and its passengers.
 */
package com.eldalin.magicgestures.nms.v1_19_R1.entity;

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
    public EntityMount(World paramWorld) {
        super(EntityTypes.s, paramWorld);
        a(true);
        z(true);
    }

    public void b(EntityHuman entityhuman) {}

    protected float eC() {
        return 0.0F;
    }

    public void as() {}

    protected void b(BlockPosition paramBlockPosition, IBlockData paramIBlockData) {
        // A sound plays only when the state's d().a() is false. The block at the position's b() is
        // used when it carries TagsBlock.be, otherwise the given state is used. The second
        // argument is that sound's a() scaled by 0.15.
        if (!paramIBlockData.d().a()) {
            IBlockData iblockdata1 = this.s.a_(paramBlockPosition.b());
            SoundEffectType soundeffecttype = iblockdata1.a(TagsBlock.be) ? iblockdata1.r() : paramIBlockData.r();
            a(soundeffecttype.d(), soundeffecttype.a() * 0.15F, soundeffecttype.b());
        }
    }

    protected void gj() {}

    protected void ay() {}

    protected void d(DamageSource paramDamageSource) {}

    public void K() {}

    protected SoundEffect r() {
        return null;
    }

    protected void ep() {}

    protected void fK() {}

    protected void a(SoundEffectType soundeffecttype) {}

    @Override
    public boolean a(float paramFloat1, float paramFloat2, DamageSource paramDamageSource) {
        // The amount comes from d() of both floats; at zero or below the method returns false and
        // nothing is applied. Otherwise the same amount goes to this entity and, when bJ() is
        // true, to each entity from cM(), each followed by m().
        int damageFounded = d(paramFloat1, paramFloat2);
        if (damageFounded <= 0)
            return false;
        a(paramDamageSource, damageFounded);
        if (bJ())
            for (Entity passenger : cM()) {
                passenger.a(paramDamageSource, damageFounded);
                passenger.m();
            }
        return true;
    }

    public boolean n(ItemStack paramItemStack) {
        return false;
    }

    public boolean fM() {
        return false;
    }

    public EnumInteractionResult a(EntityHuman paramEntityHuman, ItemStack paramItemStack) {
        return EnumInteractionResult.d;
    }

    public boolean a(EntityHuman entityhuman) {
        return false;
    }

    protected void u() {}
}
