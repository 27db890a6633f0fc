// Stand-in for the Minecraft server internals (net.minecraft.network.protocol.game.PacketPlayInWindowClick): the client clicked a container slot.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * Only a shift flag here; the server's packet carries a click type, the changed slots and the
 * carried item.
 */
public class PacketPlayInWindowClick implements Packet<PacketListenerPlayIn> {
    private final int containerId;
    private final int stateId;
    private final int slot;
    private final int button;
    private final boolean shift;

    public PacketPlayInWindowClick(int containerId, int stateId, int slot, int button, boolean shift) {
        this.containerId = containerId;
        this.stateId = stateId;
        this.slot = slot;
        this.button = button;
        this.shift = shift;
    }

    public int a() {
        return containerId;
    }

    public int b() {
        return containerId;
    }

    public int getSlot() {
        return slot;
    }

    public boolean isShift() {
        return shift;
    }

    @Override
    public String toString() {
        return "PacketPlayInWindowClick{containerId=" + containerId + ", stateId=" + stateId + ", slot=" + slot + ", button=" + button + ", shift=" + shift + "}";
    }
}
