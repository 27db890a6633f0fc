/*
 * A mount entity built on EntityHorseDonkey whose inherited hooks are mostly overridden with empty
 * bodies or fixed returns (false, null, 0f, EnumInteractionResult.d), so little of the parent's
 * behaviour stays active. MountedImpl constructs it, adds it to the world and seats a player on
 * it.
 */
package com.eldalin.magicgestures.nms.v1_20_R1.entity;

import net.minecraft.core.BlockPosition;
import net.minecraft.sounds.SoundEffect;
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
        // Passes EntityTypes.w to the parent constructor, then calls a(true) and z(true) on the
        // new entity before it is added to any world.
        super(EntityTypes.w, world);
        a(true);
        z(true);
    }

    public void b(EntityHuman entityhuman) {
    }

    protected void x() {
    }

    protected void a(SoundEffectType sound) {
    }

    @Override
    public boolean a(float fallDistance, float damageMultiplier, DamageSource damagesource) {
        int i = d(fallDistance, damageMultiplier);
        if (i <= 0) {
            return false;
        }
        a(damagesource, i);
        if (this.bN()) {
            for (Entity entity : cR()) {
                entity.a(damagesource, i);
                entity.n();
            }
        }
        return true;
    }

    public EnumInteractionResult c(EntityHuman entityhuman, ItemStack itemstack) {
        // Always answers EnumInteractionResult.d, whatever the player or item.
        return EnumInteractionResult.d;
    }

    public boolean m(ItemStack itemstack) {
        return false;
    }

    protected void gF() {
    }

    protected float eR() {
        return 0f;
    }

    @Override
    protected void e(DamageSource damagesource) {
    }

    public void N() {

    }

    public boolean a(EntityHuman entityOwner) {
        return false;
    }

    public void au() {
    }

    protected void b(BlockPosition blockposition, IBlockData iblockdata) {
        // Plays the block's sound type with its a() value scaled to 15 percent, so 1.0 becomes
        // 0.15, while d() and b() pass through unchanged.
        SoundEffectType blocksound = iblockdata.w();
        a(blocksound.d(), blocksound.a() * 0.15F, blocksound.b());
    }

    protected void aA() {
    }

    protected SoundEffect s() {
        return null;
    }

    protected void eE() {
    }

    protected void fY() {
    }

    public boolean fZ() {
        return false;
    }
}
