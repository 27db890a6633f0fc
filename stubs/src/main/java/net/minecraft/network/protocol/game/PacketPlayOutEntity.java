// Stand-in for the Minecraft server internals (net.minecraft.network.protocol.game.PacketPlayOutEntity): relative entity moves; only the look kind is used.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public abstract class PacketPlayOutEntity implements Packet<PacketListenerPlayOut> {
    protected final int id;

    protected PacketPlayOutEntity(int id) {
        this.id = id;
    }

    /**
     * An entity's body rotation as protocol bytes.
     */
    public static class PacketPlayOutEntityLook extends PacketPlayOutEntity {
        private final byte yaw;
        private final byte pitch;
        private final boolean onGround;

        public PacketPlayOutEntityLook(int id, byte yaw, byte pitch, boolean onGround) {
            super(id);
            this.yaw = yaw;
            this.pitch = pitch;
            this.onGround = onGround;
        }

        @Override
        public String toString() {
            return "PacketPlayOutEntityLook{id=" + id + ", yaw=" + yaw + ", pitch=" + pitch + ", onGround=" + onGround + "}";
        }
    }
}
