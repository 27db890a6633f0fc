// Stand-in for the Minecraft server internals (net.minecraft.world.level.EnumGamemode): survival, creative, adventure,
// spectator.
package net.minecraft.world.level;

public enum EnumGamemode {
    a, b, c, d
}
