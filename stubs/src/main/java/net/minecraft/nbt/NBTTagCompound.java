// Stand-in for the Minecraft server internals (net.minecraft.nbt.NBTTagCompound): named NBT values.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class NBTTagCompound implements NBTBase {
    private final Map<String, NBTBase> values = new LinkedHashMap<>();

    public NBTTagCompound() {
    }

    /**
     * Stores the value under the key; returns what was there.
     */
    public NBTBase set(String key, NBTBase value) {
        return values.put(key, value);
    }

    public void setString(String key, String value) {
        set(key, new NBTTagString(value));
    }

    public boolean hasKey(String key) {
        return values.containsKey(key);
    }

    /**
     * The compound under the key; an empty one when there is none.
     */
    public NBTTagCompound getCompound(String key) {
        return values.get(key) instanceof NBTTagCompound compound ? compound : new NBTTagCompound();
    }

    /**
     * The string under the key; "" when there is none.
     */
    public String getString(String key) {
        return values.get(key) instanceof NBTTagString string ? string.value() : "";
    }

    /**
     * The list under the key; an empty one when there is none. (The element type is not checked.)
     */
    public NBTTagList getList(String key, int type) {
        return values.get(key) instanceof NBTTagList list ? list : new NBTTagList();
    }

    @Override
    public String toString() {
        return values.entrySet().stream().map(entry -> entry.getKey() + ":" + entry.getValue())
                .collect(Collectors.joining(",", "{", "}"));
    }
}
