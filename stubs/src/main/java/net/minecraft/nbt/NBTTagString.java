// Stand-in for the Minecraft server internals (net.minecraft.nbt.NBTTagString): an NBT string.
package net.minecraft.nbt;

public class NBTTagString implements NBTBase {
    private final String value;

    public NBTTagString(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    @Override
    public String toString() {
        return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
