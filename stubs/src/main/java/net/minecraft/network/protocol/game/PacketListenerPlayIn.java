// Stand-in for the Minecraft server internals (net.minecraft.network.protocol.game.PacketListenerPlayIn): the server
// side of the play protocol.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface PacketListenerPlayIn extends PacketListener {
}
