// Stand-in for the Minecraft server internals (net.minecraft.network.syncher.DataWatcherSerializer): a data watcher
// value kind.
package net.minecraft.network.syncher;

public class DataWatcherSerializer<T> {

    DataWatcherSerializer() {
    }
}
