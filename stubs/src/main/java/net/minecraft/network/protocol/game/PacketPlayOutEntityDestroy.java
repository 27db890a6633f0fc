// Stand-in for the Minecraft server internals (net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy): removes entities from the client.
package net.minecraft.network.protocol.game;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;

import net.minecraft.network.protocol.Packet;

/**
 * Holds a copy of the entity ids and, unlike the server's packet, has no method that writes it to
 * a buffer.
 */
public class PacketPlayOutEntityDestroy implements Packet<PacketListenerPlayOut> {
    private final IntList ids;

    public PacketPlayOutEntityDestroy(int... ids) {
        this.ids = new IntArrayList(ids);
    }

    public PacketPlayOutEntityDestroy(IntList ids) {
        this.ids = new IntArrayList(ids);
    }

    public PacketPlayOutEntityDestroy(org.bukkit.craftbukkit.libs.it.unimi.dsi.fastutil.ints.IntList ids) {
        throw new UnsupportedOperationException();
    }

    public IntList a() {
        return ids;
    }

    @Override
    public String toString() {
        return "PacketPlayOutEntityDestroy{ids=" + ids + "}";
    }
}
