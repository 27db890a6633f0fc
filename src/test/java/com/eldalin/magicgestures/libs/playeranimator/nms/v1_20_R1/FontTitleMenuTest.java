/*
 * Checks when the v1_20_R1 handler's fontTitleMenu sends an open-window packet to retitle a
 * player's top inventory. retitle wraps each entry in a title font with the same font key and
 * drains the player's connection before and after the call. It keeps only open-window packets, so
 * the count shows whether a title went out. The Titler player joins before all tests and quits
 * after them.
 */
package com.eldalin.magicgestures.libs.playeranimator.nms.v1_20_R1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.eldalin.magicgestures.TestServer;
import com.eldalin.magicgestures.libs.playeranimator.api.PlayerAnimator;
import com.eldalin.magicgestures.libs.playeranimator.api.nms.INMSHandler;
import com.eldalin.magicgestures.libs.playeranimator.api.nms.fonts.TitleFont;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.network.NetworkManager;
import net.minecraft.network.protocol.game.PacketPlayOutOpenWindow;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_20_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The running revision's fontTitleMenu retitles only a chest (CoreJobsTest's menu test checks the
 * title it sends).
 */
class FontTitleMenuTest {
    @BeforeAll
    static void start() {
        TestServer.get().run("join Titler");
    }

    @AfterAll
    static void leave() {
        TestServer.get().run("quit Titler");
    }

    /**
     * The title and entries are passed as given, and each entry gets its own StringBuilder.
     */
    static List<Object> retitle(String title, String... entries) {
        Player titler = Bukkit.getPlayerExact("Titler");
        INMSHandler nms = PlayerAnimator.api.getNms();
        // PAInit picks the plug-in's handler of the running revision.
        assertInstanceOf(com.eldalin.magicgestures.nms.v1_20_R1.NMSHandler_v1_20_R1.class, nms);
        NetworkManager network = ((CraftPlayer) titler).getHandle().c.a;
        network.drainSent();
        nms.fontTitleMenu(titler, Stream.of(entries).map(entry -> new TitleFont("magicgestures:row_1", new StringBuilder(entry))).toList(), title);
        return network.drainSent().stream().filter(PacketPlayOutOpenWindow.class::isInstance).toList();
    }

    @Test
    void aTopInventoryThatIsNoChestIsNotRetitled() {
        // With no inventory open, the top inventory is the player's crafting view, not a chest, so
        // nothing may be sent.
        titler().closeInventory();
        assertEquals(0, retitle("Gestures", "AB_-8_CD", "EF").size());
    }

    @Test
    void aTitleWithNoBaseTextAndAnEntryOfItsOffsetAloneIsSent() {
        // A 27-slot inventory with no holder is a chest. An empty base title with an empty entry
        // must still produce exactly one packet.
        titler().openInventory(Bukkit.createInventory(null, 27, ""));
        assertEquals(1, retitle("", "_-8_", "").size());
        titler().closeInventory();
    }

    static Player titler() {
        return Bukkit.getPlayerExact("Titler");
    }
}
