// Stand-in for the Minecraft server internals (net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket): title fade in, stay and fade out ticks.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ClientboundSetTitlesAnimationPacket implements Packet<PacketListenerPlayOut> {
    private final int fadeIn;
    private final int stay;
    private final int fadeOut;

    public ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut) {
        this.fadeIn = fadeIn;
        this.stay = stay;
        this.fadeOut = fadeOut;
    }

    @Override
    public String toString() {
        return "ClientboundSetTitlesAnimationPacket{fadeIn=" + fadeIn + ", stay=" + stay + ", fadeOut=" + fadeOut + "}";
    }
}
