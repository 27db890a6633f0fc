package com.eldalin.magicgestures.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eldalin.magicgestures.MagicGestures;
import com.eldalin.magicgestures.TestServer;
import com.eldalin.magicgestures.cache.inventory.types.AllGesturesMenu;
import com.eldalin.magicgestures.cache.inventory.types.FavoriteMenu;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * What the plug-in loads from the files it ships, on a first start.
 */
class DefaultFilesTest {

    @Test
    void firstStartWritesTheDefaultFiles() {
        MagicGestures plugin = TestServer.plugin();
        File folder = plugin.getDataFolder();
        for(String name : List.of("config.yml", "messages.yml", "menus.yml", "wardrobes.yml", "gestures/default.yml",
                "animations/magicgestures/gestures.bbmodel")) {
            assertTrue(new File(folder, name).length() > 0, name);
        }
        // the pack is extracted once
        assertFalse(plugin.getConfig().getBoolean("extract_files"));
        assertNotNull(plugin.getSql());
    }

    @Test
    void gesturesComeFromTheGestureFilesInNameOrder() {
        MagicGestures plugin = TestServer.plugin();
        assertEquals(List.of("clap", "default", "wave"), List.copyOf(plugin.getGesturesLoader().getGestures().keySet()));
        assertEquals("magicgestures.gestures.clap", plugin.getGesturesLoader().getGesture("clap").getAnimationIdle());
        assertTrue(plugin.getGesturesLoader().getGesture("clap").isCanMove());
    }

    @Test
    void menusAndTheirItemsAreLoaded() {
        MagicGestures plugin = TestServer.plugin();
        AllGesturesMenu all = assertInstanceOf(AllGesturesMenu.class, plugin.getMenuLoader().getMenuById("all"));
        assertEquals(28, all.getMaxItemsPerPage());
        assertEquals(Set.of(45), all.getBackSlot());
        assertEquals(Set.of(53), all.getNextSlot());
        assertInstanceOf(FavoriteMenu.class, plugin.getMenuLoader().getMenuById("favorite"));
        for(String item : List.of("back_template", "next_template", "gestures_template", "favorites_template")) {
            assertNotNull(plugin.getMenuLoader().getItemById(item), item);
        }
        assertEquals(List.of("Locked"), plugin.getMenuLoader().getItemById("gestures_template").getUnavailable());
    }

    @Test
    void noWardrobesAreShipped() {
        assertTrue(TestServer.plugin().getWardrobeLoader().getWardrobes().isEmpty());
    }

    /**
     * A gesture naming an unknown animation pack, or an item of a plug-in that is not there
     * (ItemsAdder), is skipped; Oraxen items and vanilla items load.
     */
    @Test
    void gesturesWithUnknownPackOrMissingItemPluginAreSkipped() throws Exception {
        MagicGestures plugin = TestServer.plugin();
        TestServer.get().run("item oraxen ruby DIAMOND");
        File extra = new File(plugin.getDataFolder(), "gestures/zz_extra.yml");
        Files.writeString(extra.toPath(), String.join("\n",
                "gestures:",
                "  nopack:",
                "    animations: {idle: nopack.gestures.idle}",
                "  itemsadder_hat:",
                "    animations: {idle: magicgestures.gestures.idle}",
                "    equipment: {head: 'itemsadder:hats:top_hat'}",
                "  oraxen_ruby:",
                "    animations: {idle: magicgestures.gestures.idle}",
                "    equipment: {right: 'oraxen:ruby'}",
                "  vanilla_sword:",
                "    animations: {idle: magicgestures.gestures.idle}",
                "    equipment: {right: 'vanilla:diamond_sword:1001:true'}",
                ""));
        try {
            plugin.getFileGestures().reloadFiles();
            plugin.getGesturesLoader().loadGestures();
            assertEquals(List.of("clap", "default", "wave", "oraxen_ruby", "vanilla_sword"),
                    List.copyOf(plugin.getGesturesLoader().getGestures().keySet()));
        } finally {
            Files.delete(extra.toPath());
            plugin.getFileGestures().reloadFiles();
            plugin.getGesturesLoader().loadGestures();
        }
        assertEquals(3, plugin.getGesturesLoader().getGestures().size());
    }
}
