/*
 * Defines a baby donkey subclass used as a mount. The constructor sets baby and calls z(true).
 * Many inherited methods are overridden with empty bodies or constant results (false, null, 0),
 * which switches off the base donkey's code in those methods. Fall handling is replaced so that
 * the mount and every passenger take the same damage. The step sound is played quieter than the
 * block's own volume.
 */
package com.eldalin.magicgestures.nms.v1_17_R1.entity;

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
        setBaby(true);
        z(true);
    }

    public void f(EntityHuman entityhuman) {
    }

    protected void initPathfinder() {
    }

    protected void a(SoundEffectType soundEffectType) {
    }

    protected void fW() {
    }

    protected float getSoundVolume() {
        // Zero volume for every sound that reads this method.
        return 0.0F;
    }

    @Override
    public boolean a(float f, float f1, DamageSource damagesource) {
        // Calculate fall damage
        int i = this.d(f, f1);
        // A result of d(f, f1) at or below zero means no damage, and false is returned.
        if (i <= 0) {
            return false;
        } else {
            // Damage the mount itself
            this.damageEntity(damagesource, i);
            // Damage passengers
            if (this.isVehicle()) {
                // Each rider takes the same amount as the mount; for i = 3, the mount and every
                // passenger each take 3, and each rider's K is reset to 0.
                for (Entity rider : this.getAllPassengers()) {
                    rider.damageEntity(damagesource, i);
                    rider.K = 0f;
                }
            }
            return true;
        }
    }

    protected void d(DamageSource damageSource) {
    }

    public EnumInteractionResult a(EntityHuman player, ItemStack item) {
        // The same constant result for every player and item.
        return EnumInteractionResult.d;
    }

    public boolean n(ItemStack stack) {
        return false;
    }

    public void K() {
    }

    public boolean a(EntityHuman human) {
        return false;
    }

    public void burnFromLava() {
    }

    protected void b(BlockPosition blockposition, IBlockData iblockdata) {
        // Steps on liquid make no sound.
        if (!iblockdata.getMaterial().isLiquid()) {
            IBlockData iblockdata1 = this.t.getType(blockposition.up());
            // Uses the sound of the block above when it carries the aX tag, otherwise the block
            // stepped on, at 15% of its volume; a volume of 1.0 plays at 0.15.
            SoundEffectType soundeffecttype = iblockdata1.a(TagsBlock.aX) ? iblockdata1.getStepSound() : iblockdata.getStepSound();
            this.playSound(soundeffecttype.getStepSound(), soundeffecttype.getVolume() * 0.15f, soundeffecttype.getPitch());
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

    protected void fx() {

    }

    public boolean fy() {
        return false;
    }
}
