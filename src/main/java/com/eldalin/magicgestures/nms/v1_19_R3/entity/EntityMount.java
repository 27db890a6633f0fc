/*
 * A donkey subclass, built with EntityTypes.w, whose overrides replace much inherited behaviour
 * with empty bodies or fixed results (0.0F, null, false, EnumInteractionResult.d). at() and e(...)
 * just call their super versions. Only the block-sound method and the two-float damage method have
 * logic of their own.
 */
package com.eldalin.magicgestures.nms.v1_19_R3.entity;

import java.util.Iterator;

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

    /**
     * a(true) and z(true) are applied once, at construction.
     */
    public EntityMount(World world) {
        super(EntityTypes.w, world);
        a(true);
        z(true);
    }

    public void b(EntityHuman player) {
    }

    protected float eN() {
        return 0.0F;
    }

    @Override
    public void at() {
        super.at();
    }

    /**
     * Uses the block state at blockposition.c() when it carries the TagsBlock.bk tag, and
     * otherwise uses the given block. The sound is played only when that tag matches or
     * iblockdata.d().a() is false, with the sound type's a() value scaled by 0.15, so 1.0 becomes
     * 0.15.
     */
    protected void b(BlockPosition blockposition, IBlockData iblockdata) {
        IBlockData iblockdata1 = this.H.a_(blockposition.c());
        boolean flag = iblockdata1.a(TagsBlock.bk);
        if (flag || !iblockdata.d().a()) {
            SoundEffectType soundeffecttype = flag ? iblockdata1.t() : iblockdata.t();
            a(soundeffecttype.d(), soundeffecttype.a() * 0.15F, soundeffecttype.b());
        }
    }

    protected void gz() {
    }

    protected void az() {
    }

    @Override
    protected void e(DamageSource damagesource) {
        super.e(damagesource);
    }

    public void L() { }

    protected SoundEffect s() {
        return null;
    }

    protected void eA() { }

    protected void fS() { }

    protected void a(SoundEffectType soundeffecttype) {
    }

    /**
     * If d(f, f1) yields 0 or less, nothing happens and false is returned. Otherwise this entity
     * gets a(damagesource, i), and when bM() holds, each entity from cQ() also gets the same i and
     * then n(). For example, i = 3 gives 3 to this entity and to every entity in cQ().
     */
    @Override
    public boolean a(float f, float f1, DamageSource damagesource) {
        int i = this.d(f, f1);
        if (i <= 0) {
            return false;
        } else {
            this.a(damagesource, i);
            if (this.bM()) {
                Iterator<Entity> iterator = this.cQ().iterator();
                while(iterator.hasNext()) {
                    Entity entity = iterator.next();
                    entity.a(damagesource, i);
                    entity.n();
                }
            }

            return true;
        }
    }

    public boolean m(ItemStack itemstack) {
        return false;
    }

    public boolean fT() {
        return false;
    }

    /**
     * Returns EnumInteractionResult.d whatever the player or item.
     */
    public EnumInteractionResult c(EntityHuman entityhuman, ItemStack itemstack) {
        return EnumInteractionResult.d;
    }

    public boolean a(EntityHuman entityhuman) {
        return false;
    }

    protected void x() {}
}
