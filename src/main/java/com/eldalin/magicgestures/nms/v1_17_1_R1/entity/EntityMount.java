/*
 * Defines a baby donkey entity whose inherited behaviour is mostly switched off. Many hooks are
 * overridden to do nothing or to return false, null or zero, and `getSoundVolume` returns 0. The
 * method `a(float, float, DamageSource)` passes the same damage on to every passenger, and `b`
 * still plays step sounds at reduced volume.
 */
package com.eldalin.magicgestures.nms.v1_17_1_R1.entity;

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
        // Set to baby in the constructor, before any other setup.
        this.setBaby(true);
        this.z(true);
    }

    public void f(EntityHuman human) {
    }

    protected void initPathfinder() {

    }

    protected void a(SoundEffectType soundEffectType) {

    }

    @Override
    public boolean a(float f, float f2, DamageSource damageSource) {
        // The damage amount comes from `d(f, f2)`. A result of zero or less means no damage and
        // returns false.
        int i = d(f, f2);
        if (i <= 0) return false;
        damageEntity(damageSource, i);
        if (isVehicle())
            for (Entity entity : getAllPassengers()) {
                // Each passenger takes the same amount as the donkey, and its `K` field is then
                // set to 0.
                entity.damageEntity(damageSource, i);
                entity.K = 0;
            }
        return true;
    }

    public EnumInteractionResult a(EntityHuman human, ItemStack itemStack) {
        // Returns the same result for any player and item.
        return EnumInteractionResult.d;
    }

    public boolean isBreedItem(ItemStack itemStack) {
        // No item counts as a breeding item.
        return false;
    }

    protected void fX() {
    }

    protected float getSoundVolume() {
        // Zero volume mutes every sound that is scaled by this value.
        return 0f;
    }

    protected void d(DamageSource damagesource) {
    }

    public void K() {

    }

    public boolean a(EntityHuman entityhuman) {
        return false;
    }

    public void burnFromLava() {
    }

    protected void b(BlockPosition blockposition, IBlockData iblockdata) {
        // Step sounds play only on non-liquid blocks. The block above is used instead when it
        // matches `TagsBlock.aX`, and the volume is 0.15 of that block's own.
        if (!iblockdata.getMaterial().isLiquid()) {
            IBlockData iblockdata1 = this.t.getType(blockposition.up());
            SoundEffectType soundeffecttype = iblockdata1.a(TagsBlock.aX) ? iblockdata1.getStepSound() : iblockdata.getStepSound();

            this.playSound(soundeffecttype.getStepSound(), soundeffecttype.getVolume() * 0.15F, soundeffecttype.getPitch());
        }

    }

    @Override
    protected void at() {

    }

    protected SoundEffect getSoundAmbient() {
        return null;
    }

    protected void playBlockStepSound() {

    }

    protected void fy() {

    }

    /**
     * Always returns false.
     */
    public boolean fz() {
        return false;
    }
}
