// Stand-in for the Minecraft server internals (net.minecraft.network.protocol.game.ClientboundSystemChatPacket): a chat message to the client; only checked for by the plug-in.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ClientboundSystemChatPacket implements Packet<PacketListenerPlayOut> {
}
