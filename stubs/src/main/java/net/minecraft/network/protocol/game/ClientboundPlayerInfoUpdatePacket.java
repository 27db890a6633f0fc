// Stand-in for the Minecraft server internals (net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket): tab-list entries of players; its entry
// list is the field b.
package net.minecraft.network.protocol.game;

import com.mojang.authlib.GameProfile;

import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.EntityPlayer;
import net.minecraft.world.level.EnumGamemode;

public class ClientboundPlayerInfoUpdatePacket implements Packet<PacketListenerPlayOut> {
    // no member may be named a: callers name the nested enum as ClientboundPlayerInfoUpdatePacket.a
    private final EnumSet<a> actions;
    private List<b> b;

    public ClientboundPlayerInfoUpdatePacket(a action, EntityPlayer player) {
        this.actions = EnumSet.of(action);
        this.b = List.of(new b(player.uuid, player.getProfile(), true, 0, player.e.getGameMode(), player.listName, null));
    }

    /**
     * Add player, initialize chat, update game mode, update listed, update latency, update display name.
     */
    public enum a {
        a, b, c, d, e, f
    }

    /**
     * One player's entry.
     */
    public static class b {
        private final UUID id;
        private final GameProfile profile;
        private final boolean listed;
        private final int latency;
        private final EnumGamemode gameMode;
        private final IChatBaseComponent displayName;

        public b(UUID id, GameProfile profile, boolean listed, int latency, EnumGamemode gameMode, IChatBaseComponent displayName, Object chatSession) {
            this.id = id;
            this.profile = profile;
            this.listed = listed;
            this.latency = latency;
            this.gameMode = gameMode;
            this.displayName = displayName;
        }

        @Override
        public String toString() {
            return "{id=" + id + ", name=" + profile.getName() + ", listed=" + listed + ", latency=" + latency + ", gameMode=" + gameMode + ", displayName=" + displayName + "}";
        }
    }

    @Override
    public String toString() {
        return "ClientboundPlayerInfoUpdatePacket{actions=" + actions + ", entries=" + b + "}";
    }
}
