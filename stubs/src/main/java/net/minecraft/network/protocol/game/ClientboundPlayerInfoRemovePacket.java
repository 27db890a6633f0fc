// Stand-in for the Minecraft server internals (net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket): removes
// players' tab-list entries, by uuid.
package net.minecraft.network.protocol.game;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.protocol.Packet;

public class ClientboundPlayerInfoRemovePacket implements Packet<PacketListenerPlayOut> {
    private final List<UUID> ids;

    public ClientboundPlayerInfoRemovePacket(List<UUID> ids) {
        this.ids = ids;
    }

    @Override
    public String toString() {
        return "ClientboundPlayerInfoRemovePacket{ids=" + ids + "}";
    }
}
