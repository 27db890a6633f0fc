package com.eldalin.magicgestures.libs.playeranimator.nms.v1_20_R1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.eldalin.magicgestures.TestServer;
import com.eldalin.magicgestures.libs.playeranimator.api.PlayerAnimator;
import com.eldalin.magicgestures.libs.playeranimator.api.nms.INMSHandler;
import com.eldalin.magicgestures.libs.playeranimator.api.nms.fonts.TitleFont;

import java.util.List;

import net.minecraft.network.NetworkManager;
import net.minecraft.network.protocol.game.PacketPlayOutOpenWindow;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_20_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_20_R1.inventory.CraftInventoryView;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The chest title the running revision's fontTitleMenu sends: the base title and every offset in
 * the gestures font, each glyph row in its own font.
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

    static List<Object> retitle(int size) {
        Player titler = Bukkit.getPlayerExact("Titler");
        INMSHandler nms = PlayerAnimator.api.getNms();
        // PAInit picks the plug-in's handler of the running revision.
        assertInstanceOf(com.eldalin.magicgestures.nms.v1_20_R1.NMSHandler_v1_20_R1.class, nms);
        if (size > 0) titler.openInventory(Bukkit.createInventory(null, size, "menu"));
        NetworkManager network = ((CraftPlayer) titler).getHandle().c.a;
        network.drainSent();
        nms.fontTitleMenu(titler, List.of(new TitleFont("magicgestures:row_1", new StringBuilder("AB_-8_CD")),
                new TitleFont("magicgestures:row_2", new StringBuilder("EF"))), "Gestures");
        return network.drainSent().stream().filter(PacketPlayOutOpenWindow.class::isInstance).toList();
    }

    @Test
    void offsetsAndGlyphRowsAreAppendedInTheirFonts() {
        List<Object> open = retitle(27);
        assertEquals(1, open.size());
        int windowId = ((CraftInventoryView) titler().getOpenInventory()).getWindowId();
        assertEquals("PacketPlayOutOpenWindow{containerId=" + windowId + ", type=generic_9x3, title=\"\""
                + "+\"Gestures\"{font=minecraft:gestures/gestures}"
                + "+\"-8\"{font=minecraft:gestures/gestures}"
                + "+\"ABCD\"{font=magicgestures:row_1}"
                + "+\"EF\"{font=magicgestures:row_2}}", open.get(0).toString());
    }

    @Test
    void aTopInventoryThatIsNoChestIsNotRetitled() {
        titler().closeInventory();
        assertEquals(0, retitle(0).size());
    }

    static Player titler() {
        return Bukkit.getPlayerExact("Titler");
    }
}
