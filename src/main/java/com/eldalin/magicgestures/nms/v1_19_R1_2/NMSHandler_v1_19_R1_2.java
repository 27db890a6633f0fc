/*
 * Plugs the gesture channel handler into a player's Netty pipeline and hands out the entity and
 * viewer implementations for this server build, extending the animator library's handler of the
 * same name. injectPlayer and removePlayer pair up through the fixed handler name
 * magic_gesture_packet_handler. Each factory method builds a new object on every call.
 */
package com.eldalin.magicgestures.nms.v1_19_R1_2;

import com.eldalin.magicgestures.libs.playeranimator.api.nms.IEntityHud;
import com.eldalin.magicgestures.libs.playeranimator.api.nms.IEntityWardrobe;
import com.eldalin.magicgestures.libs.playeranimator.api.nms.Viewer;
import com.eldalin.magicgestures.nms.v1_19_R1_2.entity.EntityHudImpl;
import com.eldalin.magicgestures.nms.v1_19_R1_2.entity.EntityWardrobeImpl;
import com.eldalin.magicgestures.nms.v1_19_R1_2.entity.ViewerImpl;
import com.eldalin.magicgestures.nms.v1_19_R1_2.network.MGChannelHandler;

import io.netty.channel.Channel;
import io.netty.channel.ChannelPipeline;

import net.minecraft.network.NetworkManager;
import net.minecraft.server.level.EntityPlayer;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class NMSHandler_v1_19_R1_2 extends com.eldalin.magicgestures.libs.playeranimator.nms.v1_19_R1_2.NMSHandler_v1_19_R1_2 {

    @Override
    public void injectPlayer(Player player) {
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        MGChannelHandler channelHandler = new MGChannelHandler(entityPlayer);
        // The handler goes in front of the first entry that holds a NetworkManager. Inbound
        // packets therefore reach it before the NetworkManager, and outbound writes from the
        // NetworkManager pass through it on their way out. If no such entry exists, nothing is
        // added.
        ChannelPipeline channelPipeline = entityPlayer.b.a().m.pipeline();
        for (String name : channelPipeline.toMap().keySet()) {
            if (channelPipeline.get(name) instanceof NetworkManager) {
                channelPipeline.addBefore(name, "magic_gesture_packet_handler", channelHandler);
                break;
            }
        }
    }

    @Override
    public void removePlayer(Player player) {
        Channel channel = ((CraftPlayer) player).getHandle().b.a().m;
        // The removal is submitted to the channel's event loop so the pipeline is changed on the
        // thread that drives it; the returned future is not checked.
        channel.eventLoop().submit(() -> {
            channel.pipeline().remove("magic_gesture_packet_handler");
            return null;
        });
    }

    @Override
    public Viewer getViewer(Player player) {
        return new ViewerImpl(player);
    }

    @Override
    public IEntityHud getEntityHud(Player player) {
        return new EntityHudImpl(player);
    }

    @Override
    public IEntityWardrobe getEntityWardrobe(Player player, Location playerPosition, String joinTitle, String exitTitle) {
        return new EntityWardrobeImpl(player, playerPosition, joinTitle, exitTitle);
    }
}
