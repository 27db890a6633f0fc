// Stand-in for the Minecraft server internals (net.minecraft.world.level.block.SoundEffectType): compile-only for the
// revisions' block-step sounds, which nothing here triggers.
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEffect;

public class SoundEffectType {

    public SoundEffect getStepSound() {
        throw new UnsupportedOperationException();
    }

    public float getVolume() {
        throw new UnsupportedOperationException();
    }

    public float getPitch() {
        throw new UnsupportedOperationException();
    }

    public SoundEffect d() {
        throw new UnsupportedOperationException();
    }

    public float a() {
        throw new UnsupportedOperationException();
    }

    public float b() {
        throw new UnsupportedOperationException();
    }
}
