// Stand-in for the Minecraft server internals (net.minecraft.network.protocol.game.PacketPlayInSteerVehicle): the client's movement input while riding.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class PacketPlayInSteerVehicle implements Packet<PacketListenerPlayIn> {
    private final float side;
    private final float front;
    private final boolean jump;
    private final boolean shift;

    public PacketPlayInSteerVehicle(float side, float front, boolean jump, boolean shift) {
        this.side = side;
        this.front = front;
        this.jump = jump;
        this.shift = shift;
    }

    public float a() {
        return side;
    }

    public float b() {
        return side;
    }

    public float c() {
        return front;
    }

    public boolean d() {
        return jump;
    }

    public boolean e() {
        return shift;
    }

    @Override
    public String toString() {
        return "PacketPlayInSteerVehicle{side=" + side + ", front=" + front + ", jump=" + jump + ", shift=" + shift + "}";
    }
}
