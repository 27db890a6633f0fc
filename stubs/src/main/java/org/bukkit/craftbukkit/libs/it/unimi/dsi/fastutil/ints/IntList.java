// Stand-in for CraftBukkit 1.17's relocated fastutil (org.bukkit.craftbukkit.libs.it.unimi.dsi.fastutil.ints.IntList): compile-only shell.
package org.bukkit.craftbukkit.libs.it.unimi.dsi.fastutil.ints;

public interface IntList {

    boolean add(int value);
}
