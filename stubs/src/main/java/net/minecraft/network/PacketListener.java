// Stand-in for the Minecraft server internals (net.minecraft.network.PacketListener): who handles packets.
package net.minecraft.network;

public interface PacketListener {
}
