// Stand-in for the Minecraft server internals (net.minecraft.server.network.PlayerConnection): a player's play
// connection; sends packets and turns the client's packets into the server's reactions.
package net.minecraft.server.network;

import net.minecraft.network.NetworkManager;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketListenerPlayIn;
import net.minecraft.network.protocol.game.PacketPlayInHeldItemSlot;
import net.minecraft.network.protocol.game.PacketPlayInSteerVehicle;
import net.minecraft.network.protocol.game.PacketPlayInWindowClick;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.EntityPlayer;

import standin.ServerHooks;

public class PlayerConnection implements PacketListenerPlayIn {
    private final NetworkManager h;
    public final NetworkManager a;
    public final EntityPlayer b;

    public PlayerConnection(MinecraftServer server, NetworkManager networkManager, EntityPlayer player) {
        this.h = networkManager;
        this.a = networkManager;
        this.b = player;
        networkManager.setListener(this);
        player.b = this;
        player.c = this;
    }

    public NetworkManager a() {
        return h;
    }

    /**
     * Sends the packet to the client: through the channel's pipeline, flushed.
     */
    public void a(Packet<?> packet) {
        h.m.writeAndFlush(packet);
    }

    public void sendPacket(Packet<?> packet) {
        a(packet);
    }

    /**
     * A packet the client sent, after the channel's handlers let it through.
     */
    public void handle(Packet<?> packet) {
        if (packet instanceof PacketPlayInWindowClick click) {
            ServerHooks.click(b.getBukkitEntity(), click.getSlot(), click.isShift());
        } else if (packet instanceof PacketPlayInHeldItemSlot held) {
            ServerHooks.held(b.getBukkitEntity(), held.a());
        } else if (packet instanceof PacketPlayInSteerVehicle steer) {
            if (steer.e() && b.vehicle != null) {
                ServerHooks.dismount(b.getBukkitEntity());
            }
        }
    }
}
