// Stand-in for the Minecraft server internals (net.minecraft.network.protocol.Packet): a packet for a listener kind.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
}
