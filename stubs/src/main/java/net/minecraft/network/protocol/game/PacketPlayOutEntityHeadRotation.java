// Stand-in for the Minecraft server internals (net.minecraft.network.protocol.game.PacketPlayOutEntityHeadRotation): an entity's head yaw as a protocol byte.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class PacketPlayOutEntityHeadRotation implements Packet<PacketListenerPlayOut> {
    private final int id;
    private final byte yaw;

    public PacketPlayOutEntityHeadRotation(Entity entity, byte yaw) {
        this.id = entity.af();
        this.yaw = yaw;
    }

    @Override
    public String toString() {
        return "PacketPlayOutEntityHeadRotation{id=" + id + ", yaw=" + yaw + "}";
    }
}
