// Stand-in for the Minecraft server internals (net.minecraft.world.EnumInteractionResult): outcomes of an interaction.
package net.minecraft.world;

public enum EnumInteractionResult {
    a, b, c, d, e
}
