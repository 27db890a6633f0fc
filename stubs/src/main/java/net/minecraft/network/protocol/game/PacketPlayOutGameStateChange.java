// Stand-in for the Minecraft server internals (net.minecraft.network.protocol.game.PacketPlayOutGameStateChange): a game event (d = change game mode) and its value.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class PacketPlayOutGameStateChange implements Packet<PacketListenerPlayOut> {
    public static final a d = new a(3);

    private final a event;
    private final float value;

    public PacketPlayOutGameStateChange(a event, float value) {
        this.event = event;
        this.value = value;
    }

    /**
     * A game event kind.
     */
    public static class a {
        private final int id;

        public a(int id) {
            this.id = id;
        }

        @Override
        public String toString() {
            return String.valueOf(id);
        }
    }

    @Override
    public String toString() {
        return "PacketPlayOutGameStateChange{event=" + event + ", value=" + value + "}";
    }
}
