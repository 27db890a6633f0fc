// Stand-in for CraftBukkit 1.17's relocated fastutil (org.bukkit.craftbukkit.libs.it.unimi.dsi.fastutil.ints.IntArrayList): compile-only shell.
package org.bukkit.craftbukkit.libs.it.unimi.dsi.fastutil.ints;

public class IntArrayList implements IntList {

    public IntArrayList() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean add(int value) {
        throw new UnsupportedOperationException();
    }
}
