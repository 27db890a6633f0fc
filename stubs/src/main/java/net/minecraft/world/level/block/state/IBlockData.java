// Stand-in for the Minecraft server internals (net.minecraft.world.level.block.state.IBlockData): compile-only for the
// revisions' block-step sounds, which nothing here triggers.
package net.minecraft.world.level.block.state;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.SoundEffectType;
import net.minecraft.world.level.material.Material;

/**
 * Every method throws here, so any path that reaches a tag, material or step-sound query fails.
 * The server's block state answers these.
 */
public class IBlockData {

    public boolean a(TagKey tag) {
        throw new UnsupportedOperationException();
    }

    public Material getMaterial() {
        throw new UnsupportedOperationException();
    }

    public Material c() {
        throw new UnsupportedOperationException();
    }

    public Material d() {
        throw new UnsupportedOperationException();
    }

    public SoundEffectType getStepSound() {
        throw new UnsupportedOperationException();
    }

    public SoundEffectType p() {
        throw new UnsupportedOperationException();
    }

    public SoundEffectType q() {
        throw new UnsupportedOperationException();
    }

    public SoundEffectType r() {
        throw new UnsupportedOperationException();
    }

    public SoundEffectType s() {
        throw new UnsupportedOperationException();
    }

    public SoundEffectType t() {
        throw new UnsupportedOperationException();
    }

    public SoundEffectType w() {
        throw new UnsupportedOperationException();
    }
}
