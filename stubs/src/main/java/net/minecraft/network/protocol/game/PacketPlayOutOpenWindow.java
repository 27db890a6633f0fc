// Stand-in for the Minecraft server internals (net.minecraft.network.protocol.game.PacketPlayOutOpenWindow): opens a container with a title.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.inventory.Containers;

/**
 * Keeps the id, type and title, with no method that writes them to a buffer as the server's packet
 * does.
 */
public class PacketPlayOutOpenWindow implements Packet<PacketListenerPlayOut> {
    private final int containerId;
    private final Containers<?> type;
    private final IChatBaseComponent title;

    public PacketPlayOutOpenWindow(int containerId, Containers<?> type, IChatBaseComponent title) {
        this.containerId = containerId;
        this.type = type;
        this.title = title;
    }

    @Override
    public String toString() {
        return "PacketPlayOutOpenWindow{containerId=" + containerId + ", type=" + type + ", title=" + title + "}";
    }
}
