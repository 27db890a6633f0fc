// Stand-in for the Minecraft server internals (net.minecraft.nbt.NBTBase): an NBT value.
package net.minecraft.nbt;

public interface NBTBase {
}
