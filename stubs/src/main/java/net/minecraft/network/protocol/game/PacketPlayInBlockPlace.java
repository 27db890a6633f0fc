// Stand-in for the Minecraft server internals (net.minecraft.network.protocol.game.PacketPlayInBlockPlace): a client interaction; only checked for by the plug-in.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class PacketPlayInBlockPlace implements Packet<PacketListenerPlayIn> {
}
