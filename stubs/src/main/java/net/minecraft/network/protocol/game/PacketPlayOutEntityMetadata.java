// Stand-in for the Minecraft server internals (net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata): an entity's data watcher values.
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.syncher.DataWatcher;

public class PacketPlayOutEntityMetadata implements Packet<PacketListenerPlayOut> {
    private final int id;
    private final List<DataWatcher.b<?>> values;

    public PacketPlayOutEntityMetadata(int id, List<DataWatcher.b<?>> values) {
        this.id = id;
        this.values = List.copyOf(values);
    }

    /**
     * The flag is ignored and every set value is taken, where the server's older constructor took
     * only changed values when it was false.
     */
    public PacketPlayOutEntityMetadata(int id, DataWatcher dataWatcher, boolean all) {
        this(id, dataWatcher.c());
    }

    @Override
    public String toString() {
        return "PacketPlayOutEntityMetadata{id=" + id + ", values=" + values + "}";
    }
}
