// Stand-in for the Minecraft server internals (net.minecraft.network.protocol.game.ClientboundPlayerChatPacket): a chat message to the client; only checked for by the plug-in.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ClientboundPlayerChatPacket implements Packet<PacketListenerPlayOut> {
}
