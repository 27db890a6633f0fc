// Stand-in for the Minecraft server internals (net.minecraft.network.protocol.game.PacketPlayOutSpawnEntityLiving): compile-only for the revisions that use it.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.EntityLiving;

public class PacketPlayOutSpawnEntityLiving implements Packet<PacketListenerPlayOut> {

    public PacketPlayOutSpawnEntityLiving(EntityLiving entity) {
        throw new UnsupportedOperationException();
    }

    public int a() {
        throw new UnsupportedOperationException();
    }
}
