// Stand-in for the Minecraft server internals (net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity): spawns a non-player entity.
package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class PacketPlayOutSpawnEntity implements Packet<PacketListenerPlayOut> {
    private final int id;
    private final UUID uuid;
    private final String type;
    private final double x;
    private final double y;
    private final double z;
    /**
     * Yaw and pitch stay float degrees here, and the type is kept as text, where the server's
     * packet stores the entity type and byte angles.
     */
    private final float yaw;
    private final float pitch;

    public PacketPlayOutSpawnEntity(Entity entity) {
        this.id = entity.af();
        this.uuid = entity.uuid;
        this.type = String.valueOf(entity.type);
        this.x = entity.locX;
        this.y = entity.locY;
        this.z = entity.locZ;
        this.yaw = entity.yaw;
        this.pitch = entity.pitch;
    }

    public int a() {
        return id;
    }

    @Override
    public String toString() {
        return "PacketPlayOutSpawnEntity{id=" + id + ", uuid=" + uuid + ", type=" + type + ", x=" + x + ", y=" + y + ", z=" + z + ", yaw=" + yaw + ", pitch=" + pitch + "}";
    }
}
