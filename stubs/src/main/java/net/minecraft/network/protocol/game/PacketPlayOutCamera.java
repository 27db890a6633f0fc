// Stand-in for the Minecraft server internals (net.minecraft.network.protocol.game.PacketPlayOutCamera): makes the client look through an entity.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class PacketPlayOutCamera implements Packet<PacketListenerPlayOut> {
    private final int id;

    public PacketPlayOutCamera(Entity entity) {
        this.id = entity.af();
    }

    @Override
    public String toString() {
        return "PacketPlayOutCamera{id=" + id + "}";
    }
}
