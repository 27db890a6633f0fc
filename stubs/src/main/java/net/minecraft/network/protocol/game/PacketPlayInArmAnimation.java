// Stand-in for the Minecraft server internals (net.minecraft.network.protocol.game.PacketPlayInArmAnimation): the client swung its arm.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class PacketPlayInArmAnimation implements Packet<PacketListenerPlayIn> {

    public PacketPlayInArmAnimation() {
    }

    @Override
    public String toString() {
        return "PacketPlayInArmAnimation{}";
    }
}
