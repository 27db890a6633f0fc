/*
 * Extends the library's handler for this server build with this plugin's own packet handler and
 * entity helpers. injectPlayer puts an MGChannelHandler under the name
 * magic_gesture_packet_handler just before the first NetworkManager in the player's pipeline.
 * removePlayer later removes that same name on the channel's event loop, so the two are meant to
 * be used as a pair on one connection. The viewer, hud and wardrobe getters each build a new
 * object on every call.
 */
package com.eldalin.magicgestures.nms.v1_17_1_R1;

import com.eldalin.magicgestures.libs.playeranimator.api.nms.IEntityHud;
import com.eldalin.magicgestures.libs.playeranimator.api.nms.IEntityWardrobe;
import com.eldalin.magicgestures.libs.playeranimator.api.nms.Viewer;
import com.eldalin.magicgestures.nms.v1_17_1_R1.entity.EntityHudImpl;
import com.eldalin.magicgestures.nms.v1_17_1_R1.entity.EntityWardrobeImpl;
import com.eldalin.magicgestures.nms.v1_17_1_R1.entity.ViewerImpl;
import com.eldalin.magicgestures.nms.v1_17_1_R1.network.MGChannelHandler;

import io.netty.channel.Channel;
import io.netty.channel.ChannelPipeline;

import net.minecraft.network.NetworkManager;
import net.minecraft.server.level.EntityPlayer;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_17_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class NMSHandler_v1_17_1_R1 extends com.eldalin.magicgestures.libs.playeranimator.nms.v1_17_1_R1.NMSHandler_v1_17_1_R1 {

    @Override
    public void injectPlayer(Player player) {

        EntityPlayer ply = ((CraftPlayer) player).getHandle();
        MGChannelHandler handler = new MGChannelHandler(ply);

        final ChannelPipeline pipeline = ply.b.a().k.pipeline();
        // Handlers are visited in pipeline order. With no NetworkManager present nothing is added,
        // and a name that is already present makes Netty throw.
        for(String name : pipeline.toMap().keySet()){
            if(!(pipeline.get(name) instanceof NetworkManager)) continue;
            pipeline.addBefore(name, "magic_gesture_packet_handler", handler);
            break;
        }
    }

    @Override
    public void removePlayer(Player player) {

        final Channel channel = ((CraftPlayer) player).getHandle().b.a().k;
        // Removal runs on the channel's event loop. If the name is absent, the submitted task
        // fails instead of this call.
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
