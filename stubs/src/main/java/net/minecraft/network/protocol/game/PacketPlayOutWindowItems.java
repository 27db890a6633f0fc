// Stand-in for the Minecraft server internals (net.minecraft.network.protocol.game.PacketPlayOutWindowItems): a container's whole content.
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

/**
 * Keeps a copy of the items and the carried stack, and unlike the server's packet has no method
 * that writes them to a buffer.
 */
public class PacketPlayOutWindowItems implements Packet<PacketListenerPlayOut> {
    private final int containerId;
    private final int stateId;
    private final List<ItemStack> items;
    private final ItemStack carried;

    public PacketPlayOutWindowItems(int containerId, NonNullList<ItemStack> items) {
        this(containerId, 0, items, ItemStack.b);
    }

    public PacketPlayOutWindowItems(int containerId, int stateId, NonNullList<ItemStack> items, ItemStack carried) {
        this.containerId = containerId;
        this.stateId = stateId;
        this.items = List.copyOf(items);
        this.carried = carried;
    }

    public int a() {
        return containerId;
    }

    public int b() {
        return containerId;
    }

    @Override
    public String toString() {
        return "PacketPlayOutWindowItems{containerId=" + containerId + ", stateId=" + stateId + ", items=" + items + ", carried=" + carried + "}";
    }
}
