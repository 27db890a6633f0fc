// Stand-in for the Minecraft server internals (net.minecraft.world.level.World): a level; WorldServer holds its entities.
package net.minecraft.world.level;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.level.block.state.IBlockData;

public abstract class World {

    public IBlockData getType(BlockPosition position) {
        throw new UnsupportedOperationException();
    }

    public IBlockData a_(BlockPosition position) {
        throw new UnsupportedOperationException();
    }
}
