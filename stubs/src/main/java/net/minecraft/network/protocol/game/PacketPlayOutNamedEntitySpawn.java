// Stand-in for the Minecraft server internals (net.minecraft.network.protocol.game.PacketPlayOutNamedEntitySpawn): spawns a player entity.
package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.player.EntityHuman;

public class PacketPlayOutNamedEntitySpawn implements Packet<PacketListenerPlayOut> {
    private final int id;
    private final UUID uuid;
    private final double x;
    private final double y;
    private final double z;
    /**
     * Yaw and pitch stay float degrees here, where the server's packet stores each rotation as a
     * byte.
     */
    private final float yaw;
    private final float pitch;

    public PacketPlayOutNamedEntitySpawn(EntityHuman human) {
        this.id = human.af();
        this.uuid = human.uuid;
        this.x = human.locX;
        this.y = human.locY;
        this.z = human.locZ;
        this.yaw = human.yaw;
        this.pitch = human.pitch;
    }

    public int a() {
        return id;
    }

    @Override
    public String toString() {
        return "PacketPlayOutNamedEntitySpawn{id=" + id + ", uuid=" + uuid + ", x=" + x + ", y=" + y + ", z=" + z + ", yaw=" + yaw + ", pitch=" + pitch + "}";
    }
}
