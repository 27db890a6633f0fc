// Stand-in for the Minecraft server internals (net.minecraft.network.syncher.DataWatcherObject): a data watcher index
// and its value kind.
package net.minecraft.network.syncher;

public class DataWatcherObject<T> {
    private final int index;

    public DataWatcherObject(int index, DataWatcherSerializer<T> serializer) {
        this.index = index;
    }

    public int a() {
        return index;
    }
}
