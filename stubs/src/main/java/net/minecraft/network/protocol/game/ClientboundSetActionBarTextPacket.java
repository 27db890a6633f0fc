// Stand-in for the Minecraft server internals (net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket): the action bar text.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.network.protocol.Packet;

public class ClientboundSetActionBarTextPacket implements Packet<PacketListenerPlayOut> {
    private final IChatBaseComponent text;

    public ClientboundSetActionBarTextPacket(IChatBaseComponent text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "ClientboundSetActionBarTextPacket{text=" + text + "}";
    }
}
