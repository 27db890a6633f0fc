/*
 * Adapts the player animator's handler for this server version. It puts this plugin's packet
 * handler into each player's network pipeline and builds the version's viewer, HUD and wardrobe
 * objects. injectPlayer and removePlayer use the same pipeline name, so the handler added by one
 * is the one the other removes.
 */
package com.eldalin.magicgestures.nms.v1_18_R2;

import com.eldalin.magicgestures.libs.playeranimator.api.nms.IEntityHud;
import com.eldalin.magicgestures.libs.playeranimator.api.nms.IEntityWardrobe;
import com.eldalin.magicgestures.libs.playeranimator.api.nms.Viewer;
import com.eldalin.magicgestures.nms.v1_18_R2.entity.EntityHudImpl;
import com.eldalin.magicgestures.nms.v1_18_R2.entity.EntityWardrobeImpl;
import com.eldalin.magicgestures.nms.v1_18_R2.entity.ViewerImpl;
import com.eldalin.magicgestures.nms.v1_18_R2.network.MGChannelHandler;

import io.netty.channel.Channel;
import io.netty.channel.ChannelPipeline;

import net.minecraft.network.NetworkManager;
import net.minecraft.server.level.EntityPlayer;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_18_R2.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class NMSHandler_v1_18_R2 extends com.eldalin.magicgestures.libs.playeranimator.nms.v1_18_R2.NMSHandler_v1_18_R2 {
    @Override
    public void injectPlayer(Player player) {
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        MGChannelHandler channelHandler = new MGChannelHandler(entityPlayer);
        ChannelPipeline pipeline = entityPlayer.b.a.m.pipeline();
        // The handler goes before the first NetworkManager found, so inbound packets reach it
        // before the NetworkManager does; if none is found, nothing is added. Netty rejects a
        // second handler with the same name, so injecting a player twice throws.
        for (String s: pipeline.toMap().keySet()) {
            if(pipeline.get(s) instanceof NetworkManager) {
                pipeline.addBefore(s, "magic_gesture_packet_handler", channelHandler);
                break;
            }
        }
    }
    @Override
    public void removePlayer(Player player) {
        Channel channel = ((CraftPlayer)player).getHandle().b.a.m;
        // Removal runs on the channel's event loop. The lambda returns null so it is submitted as
        // a Callable, and an absent handler makes remove throw inside that task rather than here.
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

    /**
     * Each call builds a new wardrobe, and its constructor at once sends a title and switches the
     * player to spectator.
     */
    @Override
    public IEntityWardrobe getEntityWardrobe(Player player, Location playerPosition, String wardrobeTitle, String exitTitle) {
        return new EntityWardrobeImpl(player, playerPosition, wardrobeTitle, exitTitle);
    }
}
