// Stand-in for the Minecraft server internals (net.minecraft.network.protocol.game.PacketPlayOutMount): a vehicle's passengers.
package net.minecraft.network.protocol.game;

import java.util.Arrays;

import net.minecraft.network.PacketDataSerializer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/**
 * Records the vehicle and passenger ids, but unlike the server's packet it is never written back
 * out.
 */
public class PacketPlayOutMount implements Packet<PacketListenerPlayOut> {
    private final int vehicle;
    private final int[] passengers;

    public PacketPlayOutMount(Entity vehicle) {
        this.vehicle = vehicle.af();
        this.passengers = vehicle.passengers.stream().mapToInt(Entity::af).toArray();
    }

    /**
     * Reads the vehicle id, then the passenger ids.
     */
    public PacketPlayOutMount(PacketDataSerializer data) {
        this.vehicle = data.readVarInt();
        this.passengers = data.readVarIntArray();
    }

    @Override
    public String toString() {
        return "PacketPlayOutMount{vehicle=" + vehicle + ", passengers=" + Arrays.toString(passengers) + "}";
    }
}
