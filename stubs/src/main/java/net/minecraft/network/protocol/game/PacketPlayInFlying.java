// Stand-in for the Minecraft server internals (net.minecraft.network.protocol.game.PacketPlayInFlying): client movement; only checked for by the plug-in.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public abstract class PacketPlayInFlying implements Packet<PacketListenerPlayIn> {

    public static class PacketPlayInPositionLook extends PacketPlayInFlying {
    }
}
