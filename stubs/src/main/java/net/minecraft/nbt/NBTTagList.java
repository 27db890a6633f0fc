// Stand-in for the Minecraft server internals (net.minecraft.nbt.NBTTagList): an NBT list.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class NBTTagList implements NBTBase {
    private final List<NBTBase> values = new ArrayList<>();

    public void add(NBTBase value) {
        values.add(value);
    }

    public int size() {
        return values.size();
    }

    /**
     * The compound at the index; an empty one when there is none.
     */
    public NBTTagCompound getCompound(int index) {
        return index >= 0 && index < values.size() && values.get(index) instanceof NBTTagCompound compound ? compound : new NBTTagCompound();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
