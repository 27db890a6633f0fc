// Stand-in for the Minecraft server internals (net.minecraft.network.NetworkManager): a player's connection handler on
// a Netty EmbeddedChannel, in its pipeline as "packet_handler". Packets written to the channel stay in its outbound
// queue (what the client got); packets received go through the pipeline to the PlayerConnection.
package net.minecraft.network;

import io.netty.channel.Channel;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;
import io.netty.channel.embedded.EmbeddedChannel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.PlayerConnection;

public class NetworkManager extends ChannelDuplexHandler {
    // Packets are sent from the main thread and from async tasks; an EmbeddedChannel has no event loop to queue
    // them on as a server's channel has, so writes, reads and drains take turns on this lock.
    private static final Object LOCK = new Object();
    private final EmbeddedChannel channel = new EmbeddedChannel();
    // the channel, under the names each revision reads it by
    public final Channel m = channel;
    public final Channel k = channel;
    private PlayerConnection listener;

    public NetworkManager() {
        channel.pipeline().addLast("packet_handler", this);
    }

    public void setListener(PlayerConnection listener) {
        this.listener = listener;
    }

    /**
     * A packet from the client: it passes every handler before packet_handler, then reaches the connection.
     */
    public void receive(Packet<?> packet) {
        synchronized (LOCK) {
            channel.runPendingTasks();
            channel.writeInbound(packet);
        }
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) {
        synchronized (LOCK) {
            ctx.write(msg, promise);
        }
    }

    @Override
    public void flush(ChannelHandlerContext ctx) {
        synchronized (LOCK) {
            ctx.flush();
        }
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        if (listener != null && msg instanceof Packet<?> packet) {
            listener.handle(packet);
        }
    }

    /**
     * Returns and forgets every packet the client was sent.
     */
    public List<Object> drainSent() {
        synchronized (LOCK) {
            channel.runPendingTasks();
            List<Object> sent = new ArrayList<>();
            Object message;
            while ((message = channel.readOutbound()) != null) {
                sent.add(message);
            }
            return sent;
        }
    }
}
