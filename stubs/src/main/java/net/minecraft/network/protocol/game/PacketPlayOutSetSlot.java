// Stand-in for the Minecraft server internals (net.minecraft.network.protocol.game.PacketPlayOutSetSlot): one container slot.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

/**
 * Keeps the container, state id, slot and item, and unlike the server's packet has no way to be
 * written out.
 */
public class PacketPlayOutSetSlot implements Packet<PacketListenerPlayOut> {
    private final int containerId;
    private final int stateId;
    private final int slot;
    private final ItemStack item;

    public PacketPlayOutSetSlot(int containerId, int slot, ItemStack item) {
        this(containerId, 0, slot, item);
    }

    public PacketPlayOutSetSlot(int containerId, int stateId, int slot, ItemStack item) {
        this.containerId = containerId;
        this.stateId = stateId;
        this.slot = slot;
        this.item = item;
    }

    public int c() {
        return slot;
    }

    public int e() {
        return stateId;
    }

    @Override
    public String toString() {
        return "PacketPlayOutSetSlot{containerId=" + containerId + ", stateId=" + stateId + ", slot=" + slot + ", item=" + item + "}";
    }
}
