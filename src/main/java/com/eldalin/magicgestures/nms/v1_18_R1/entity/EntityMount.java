/*
 * Defines a donkey entity whose usual behaviour is overridden, mostly with empty bodies or fixed
 * results, for use as a mount. The constructor passes EntityTypes.q to the superclass and then
 * calls a(true) and z(true). Methods that return values give fixed answers for every input:
 * EnumInteractionResult.d, false, 0.0F or null. Only the damage handler a(float, float,
 * DamageSource) and the step sound in b keep working logic.
 */
package com.eldalin.magicgestures.nms.v1_18_R1.entity;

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

    public void f(EntityHuman human) {
    }

    protected void u() {
    }

    protected void a(SoundEffectType sound) {
    }

    /**
     * Returns false and applies nothing when d(f, f1) is zero or less. Otherwise that same amount
     * hits this mount and, when bG() holds, each passenger.
     */
    @Override
    public boolean a(float f, float f1, DamageSource damagesource) {
        int i = d(f, f1);
        if(i <= 0) {
            return false;
        }
        this.a(damagesource, i);
        if(this.bG()) {
            for(Entity entity : this.cJ()) { //getPassengers()
                entity.a(damagesource, i);
                entity.m();
            }
        }
        return true;
    }

    /**
     * Gives EnumInteractionResult.d for every human and item.
     */
    public EnumInteractionResult a(EntityHuman entityhuman, ItemStack itemstack) {
        return EnumInteractionResult.d;
    }

    public boolean n(ItemStack itemstack) {
        return false;
    }

    protected void fZ() { // playChestEquipsSound
    }

    protected void d(DamageSource damagesource) {
    }

    public void K() { //die
    }

    public void as() { //remove
    }

    protected void b(BlockPosition blockposition, IBlockData iblockdata) { //playStepSound
        // The step sound plays only when iblockdata.c().a() is false. Its sound type comes from
        // the block at blockposition.b() when that block matches TagsBlock.aY, otherwise from the
        // stepped block. Its a() value is scaled by 0.15F, so 1.0 becomes 0.15.
        if(!iblockdata.c().a()){
            IBlockData iblockdata1 = this.t.a_(blockposition.b());
            SoundEffectType soundeffecttype = iblockdata1.a(TagsBlock.aY) ? iblockdata1.p() : iblockdata.p();
            this.a(soundeffecttype.d(), soundeffecttype.a() * 0.15F, soundeffecttype.b());
        }
    }

    protected void fA() { //dropEquipment -- dropping no items
    }

    protected void ay() {
    }

    protected void eh() {
    }

    protected float eu() {
        return 0.0F;
    }

    public boolean fB() {
        return false;
    }

    public boolean a(EntityHuman human) {
        return false;
    }

    protected SoundEffect r() {
        return null;
    }

}
