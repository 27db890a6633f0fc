package com.eldalin.magicgestures.nms.v1_20_R1.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eldalin.magicgestures.MagicGestures;
import com.eldalin.magicgestures.TestServer;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelPipeline;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBundlePacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.network.protocol.game.PacketListenerPlayOut;
import net.minecraft.network.protocol.game.PacketPlayInArmAnimation;
import net.minecraft.network.protocol.game.PacketPlayInWindowClick;
import net.minecraft.network.protocol.game.PacketPlayOutEntityEquipment;
import net.minecraft.network.protocol.game.PacketPlayOutNamedEntitySpawn;
import net.minecraft.network.protocol.game.PacketPlayOutSetSlot;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.network.protocol.game.PacketPlayOutWindowItems;
import net.minecraft.server.level.EntityPlayer;
import net.minecraft.world.item.ItemStack;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_20_R1.entity.CraftPlayer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandIn;

/**
 * The packets the running revision's MGChannelHandler drops or lets through, on the players' own
 * channels of the stand-in server.
 */
class MGChannelHandlerTest {
    static StandIn server;

    @BeforeAll
    static void start() {
        server = TestServer.get();
        server.run("join Waver op");
        server.run("join Onlooker op");
        server.run("join Dresser op");
    }

    @AfterAll
    static void leave() {
        // Quitting ends the gesture and sends the player out of the wardrobe.
        for (String name : List.of("Waver", "Onlooker", "Dresser")) {
            server.run("quit " + name);
        }
        server.run("tick 20");
        MagicGestures.getInstance().getWardrobeLoader().deleteWardrobe("hall");
    }

    static EntityPlayer handle(String name) {
        return ((CraftPlayer) Bukkit.getPlayerExact(name)).getHandle();
    }

    /**
     * Sends the packet to the player as the server does and returns what of its kind the client got.
     */
    static List<Object> sent(String name, Packet<?> packet) {
        NetworkManager network = handle(name).c.a;
        network.drainSent();
        handle(name).c.a(packet);
        return network.drainSent().stream().filter(p -> p.getClass() == packet.getClass()).toList();
    }

    /**
     * Runs the console line (a client action) and returns the client packets of that kind the
     * server's connection got past the plug-in's handler.
     */
    static List<Object> received(String name, String line, Class<?> type) {
        List<Object> passed = new ArrayList<>();
        ChannelPipeline pipeline = handle(name).c.a.m.pipeline();
        pipeline.addBefore("packet_handler", "probe", new ChannelInboundHandlerAdapter() {
            @Override
            public void channelRead(ChannelHandlerContext ctx, Object msg) {
                passed.add(msg);
                ctx.fireChannelRead(msg);
            }
        });
        try {
            server.run(line);
        } finally {
            pipeline.remove("probe");
        }
        return passed.stream().filter(type::isInstance).toList();
    }

    static PacketPlayOutWindowItems windowItems(int containerId) {
        return new PacketPlayOutWindowItems(containerId, 0, new NonNullList<>(), ItemStack.b);
    }

    @Test
    void duringAGestureSlotUpdatesInventoryRefreshesAndClicksAreDropped() {
        // Without a gesture everything passes.
        assertEquals(1, sent("Onlooker", new PacketPlayOutSetSlot(0, 3, 36, ItemStack.b)).size());
        assertEquals(1, sent("Onlooker", windowItems(0)).size());
        assertEquals(1, received("Onlooker", "click Onlooker 3", PacketPlayInWindowClick.class).size());

        server.run("Waver: /magicgestures play default");
        server.run("tick 5");
        assertNotNull(MagicGestures.getInstance().getPlayerDataLoader().getPlayerGesture(Bukkit.getPlayerExact("Waver")));

        assertEquals(0, sent("Waver", new PacketPlayOutSetSlot(0, 3, 36, ItemStack.b)).size());
        // a main inventory slot is not the hand, so the viewer is sent no item
        NetworkManager network = handle("Waver").c.a;
        network.drainSent();
        handle("Waver").c.a(new PacketPlayOutSetSlot(0, 3, 20, ItemStack.b));
        assertTrue(network.drainSent().stream().noneMatch(PacketPlayOutEntityEquipment.class::isInstance));
        assertEquals(1, sent("Waver", new PacketPlayOutSetSlot(0, -10, 36, ItemStack.b)).size());
        assertEquals(0, sent("Waver", windowItems(0)).size());
        assertEquals(1, sent("Waver", windowItems(7)).size());
        assertEquals(0, received("Waver", "click Waver 3", PacketPlayInWindowClick.class).size());
        assertEquals(1, received("Waver", "swing Waver", PacketPlayInArmAnimation.class).size());
    }

    @Test
    void inAWardrobeOtherPlayersChatAndSwingsAreHidden() {
        EntityPlayer bob = handle("Onlooker");
        // Outside the wardrobe player spawns and chat pass.
        assertEquals(1, sent("Dresser", new PacketPlayOutNamedEntitySpawn(bob)).size());
        assertEquals(1, sent("Dresser", new ClientboundSystemChatPacket()).size());

        for (String action : List.of("create", "player-position", "npc-position", "exit-position", "toggle", "join")) {
            server.run("Dresser: /magicgestures wardrobe hall " + action);
        }
        server.run("tick 20");
        // The wardrobe plays the default gesture, yet slot updates still reach the client.
        assertNotNull(MagicGestures.getInstance().getPlayerDataLoader().getPlayerGesture(Bukkit.getPlayerExact("Dresser")));
        assertEquals(1, sent("Dresser", new PacketPlayOutSetSlot(0, 3, 36, ItemStack.b)).size());

        assertEquals(0, sent("Dresser", new PacketPlayOutNamedEntitySpawn(bob)).size());
        assertEquals(0, sent("Dresser", new ClientboundSystemChatPacket()).size());
        // A bundle still goes out, without its player spawns.
        List<Packet<PacketListenerPlayOut>> bundled = new ArrayList<>(List.of(new PacketPlayOutNamedEntitySpawn(bob), new PacketPlayOutSpawnEntity(bob)));
        List<Object> bundles = sent("Dresser", new ClientboundBundlePacket(bundled));
        assertEquals(1, bundles.size());
        List<Packet<PacketListenerPlayOut>> left = ((ClientboundBundlePacket) bundles.get(0)).a();
        assertEquals(1, left.size());
        assertInstanceOf(PacketPlayOutSpawnEntity.class, left.get(0));

        // The swing opens the gesture list (HookJobsTest) and does not reach the server.
        assertEquals(0, received("Dresser", "swing Dresser", PacketPlayInArmAnimation.class).size());
    }
}
