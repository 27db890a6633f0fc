// Stand-in for the Minecraft server internals (net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket): the title text.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.network.protocol.Packet;

public class ClientboundSetTitleTextPacket implements Packet<PacketListenerPlayOut> {
    private final IChatBaseComponent text;

    public ClientboundSetTitleTextPacket(IChatBaseComponent text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "ClientboundSetTitleTextPacket{text=" + text + "}";
    }
}
