// Stand-in for the Minecraft server internals (net.minecraft.network.protocol.game.PacketPlayOutPlayerInfo): compile-only for the revisions that use it.
package net.minecraft.network.protocol.game;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.EntityPlayer;
import net.minecraft.world.level.EnumGamemode;

/**
 * Each constructor throws UnsupportedOperationException, where the server's builds the list
 * entries to send, so only the types can be named.
 */
public class PacketPlayOutPlayerInfo implements Packet<PacketListenerPlayOut> {

    public PacketPlayOutPlayerInfo(EnumPlayerInfoAction action, EntityPlayer... players) {
        throw new UnsupportedOperationException();
    }

    public enum EnumPlayerInfoAction {
        a, b, c, d, e
    }

    public static class PlayerInfoData {

        public PlayerInfoData(GameProfile profile, int latency, EnumGamemode gameMode, IChatBaseComponent displayName) {
            throw new UnsupportedOperationException();
        }

        public PlayerInfoData(GameProfile profile, int latency, EnumGamemode gameMode, IChatBaseComponent displayName, Object profilePublicKey) {
            throw new UnsupportedOperationException();
        }
    }
}
