// Stand-in for the Minecraft server internals (net.minecraft.network.protocol.game.PacketPlayOutEntityTeleport): an entity's absolute position and rotation.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class PacketPlayOutEntityTeleport implements Packet<PacketListenerPlayOut> {
    private final int id;
    private final double x;
    private final double y;
    private final double z;
    /**
     * Yaw and pitch stay float degrees here, where the server's packet stores each as a byte.
     */
    private final float yaw;
    private final float pitch;

    public PacketPlayOutEntityTeleport(Entity entity) {
        this.id = entity.af();
        this.x = entity.locX;
        this.y = entity.locY;
        this.z = entity.locZ;
        this.yaw = entity.yaw;
        this.pitch = entity.pitch;
    }

    @Override
    public String toString() {
        return "PacketPlayOutEntityTeleport{id=" + id + ", x=" + x + ", y=" + y + ", z=" + z + ", yaw=" + yaw + ", pitch=" + pitch + "}";
    }
}
