// Stand-in for the Minecraft server internals (net.minecraft.network.protocol.game.ClientboundBundlePacket): packets the client applies together.
package net.minecraft.network.protocol.game;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;

public class ClientboundBundlePacket implements Packet<PacketListenerPlayOut> {
    private final List<Packet<PacketListenerPlayOut>> packets = new ArrayList<>();

    public ClientboundBundlePacket(Iterable<Packet<PacketListenerPlayOut>> packets) {
        // Copied here; the server's packet keeps and returns the given iterable itself.
        packets.forEach(this.packets::add);
    }

    public List<Packet<PacketListenerPlayOut>> a() {
        return packets;
    }

    @Override
    public String toString() {
        return "ClientboundBundlePacket{packets=" + packets + "}";
    }
}
