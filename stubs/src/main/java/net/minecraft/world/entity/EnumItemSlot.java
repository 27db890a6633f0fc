// Stand-in for the Minecraft server internals (net.minecraft.world.entity.EnumItemSlot): main hand, off hand, feet,
// legs, chest, head.
package net.minecraft.world.entity;

public enum EnumItemSlot {
    a, b, c, d, e, f
}
