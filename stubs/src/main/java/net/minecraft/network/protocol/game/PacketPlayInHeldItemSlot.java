// Stand-in for the Minecraft server internals (net.minecraft.network.protocol.game.PacketPlayInHeldItemSlot): the client picked a hotbar slot.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class PacketPlayInHeldItemSlot implements Packet<PacketListenerPlayIn> {
    private final int slot;

    public PacketPlayInHeldItemSlot(int slot) {
        this.slot = slot;
    }

    public int a() {
        return slot;
    }

    public int b() {
        return slot;
    }

    @Override
    public String toString() {
        return "PacketPlayInHeldItemSlot{slot=" + slot + "}";
    }
}
