// Stand-in for the Minecraft server internals (net.minecraft.network.protocol.game.PacketPlayInBlockDig): a client dig action.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class PacketPlayInBlockDig implements Packet<PacketListenerPlayIn> {
    private final EnumPlayerDigType action;

    public PacketPlayInBlockDig(EnumPlayerDigType action) {
        this.action = action;
    }

    public EnumPlayerDigType d() {
        return action;
    }

    public enum EnumPlayerDigType {
        a, b, c, d, e, f, g
    }
}
