// Stand-in for the Minecraft server internals (net.minecraft.core.BlockPosition): compile-only for the revisions'
// block-step sounds, which nothing here triggers.
package net.minecraft.core;

public class BlockPosition {

    public BlockPosition up() {
        throw new UnsupportedOperationException();
    }

    public BlockPosition b() {
        throw new UnsupportedOperationException();
    }

    public BlockPosition c() {
        throw new UnsupportedOperationException();
    }
}
