// Stand-in for the Minecraft server internals (net.minecraft.network.protocol.game.PacketPlayOutEntityEquipment): items an entity wears or holds, per slot;
// like the server's, it keeps the list it is given.
package net.minecraft.network.protocol.game;

import com.mojang.datafixers.util.Pair;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.item.ItemStack;

public class PacketPlayOutEntityEquipment implements Packet<PacketListenerPlayOut> {
    private final int id;
    private final List<Pair<EnumItemSlot, ItemStack>> slots;

    public PacketPlayOutEntityEquipment(int id, List<Pair<EnumItemSlot, ItemStack>> slots) {
        this.id = id;
        this.slots = slots;
    }

    @Override
    public String toString() {
        return "PacketPlayOutEntityEquipment{id=" + id + ", slots=" + slots + "}";
    }
}
