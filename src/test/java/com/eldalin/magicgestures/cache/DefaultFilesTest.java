/*
 * Runs against the plug-in instance on the shared test server. One test checks the files, config
 * flag and SQL handle that a first start leaves. The other adds a gesture file, rereads the
 * gesture files, rebuilds the gesture loader and checks which gestures remain. It then deletes the
 * file and reloads again, so later tests see only the shipped set.
 */
package com.eldalin.magicgestures.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eldalin.magicgestures.MagicGestures;
import com.eldalin.magicgestures.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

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
            // The file name is the failure message, so a failing run names the empty or absent
            // file; File.length gives 0 for a missing file.
            assertTrue(new File(folder, name).length() > 0, name);
        }
        // the pack is extracted once
        assertFalse(plugin.getConfig().getBoolean("extract_files"));
        assertNotNull(plugin.getSql());
    }

    /**
     * Gesture files are read in name order; a gesture naming an unknown animation pack is skipped.
     */
    @Test
    void gesturesWithUnknownPackAreSkipped() throws Exception {
        MagicGestures plugin = TestServer.plugin();
        File extra = new File(plugin.getDataFolder(), "gestures/zz_extra.yml");
        // The zz_ prefix sorts this file after the shipped gesture file.
        Files.writeString(extra.toPath(), String.join("\n",
                "gestures:",
                "  nopack:",
                "    animations: {idle: nopack.gestures.idle}",
                "  plain:",
                "    animations: {idle: magicgestures.gestures.idle}",
                ""));
        try {
            plugin.getFileGestures().reloadFiles();
            plugin.getGesturesLoader().loadGestures();
            // The shipped gestures come first and plain, from the later file, comes last; nopack
            // names a pack that does not exist and is missing.
            assertEquals(List.of("clap", "default", "wave", "plain"),
                    List.copyOf(plugin.getGesturesLoader().getGestures().keySet()));
        } finally {
            // Cleanup runs even when the assertion fails, so the extra gesture never reaches other
            // tests on the shared server.
            Files.delete(extra.toPath());
            plugin.getFileGestures().reloadFiles();
            plugin.getGesturesLoader().loadGestures();
        }
        // Only the three shipped gestures are left once the extra file is gone.
        assertEquals(3, plugin.getGesturesLoader().getGestures().size());
    }
}
