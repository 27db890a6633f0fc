/*
 * Checks which server version strings make BukkitHandler register itself with the plug-in. Each
 * version runs through applyPatching and checkPatching on a fresh handler after the plug-in's
 * handler has been cleared. The server's own handler is put back afterwards.
 */
package com.eldalin.magicgestures.nms.v1_18_R2.network;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.eldalin.magicgestures.MagicGestures;
import com.eldalin.magicgestures.TestServer;

import org.junit.jupiter.api.Test;

class BukkitHandlerTest {

    private static BukkitHandler gate(MagicGestures plugin, String bukkitVersion) {
        // Clearing first means a non-null handler afterwards can only have come from this
        // handler's checks.
        plugin.setBukkitHandler(null);
        BukkitHandler handler = new BukkitHandler();
        handler.applyPatching(bukkitVersion);
        handler.checkPatching(null);
        return handler;
    }

    @Test
    void coveredVersionsHandTheHandlerOverOthersDoNot() {
        MagicGestures plugin = TestServer.plugin();
        BukkitHandler running = plugin.getBukkitHandler();
        try {
            // Versions from 1.17 through 1.20.1 hand the new handler over. 1.16.5, 1.20.2 and 1.21
            // leave none.
            for(String version : new String[]{"1.17-R0.1-SNAPSHOT", "1.17.1-R0.1-SNAPSHOT", "1.18.2-R0.1-SNAPSHOT", "1.19.4-R0.1-SNAPSHOT", "1.20.1-R0.1-SNAPSHOT"}) {
                BukkitHandler handler = gate(plugin, version);
                assertSame(handler, plugin.getBukkitHandler(), version);
            }
            for(String version : new String[]{"1.16.5-R0.1-SNAPSHOT", "1.20.2-R0.1-SNAPSHOT", "1.21-R0.1-SNAPSHOT"}) {
                gate(plugin, version);
                assertNull(plugin.getBukkitHandler(), version);
            }
        } finally {
            // Restores the running handler even when an assertion fails, so later tests still find
            // it.
            plugin.setBukkitHandler(running);
        }
    }
}
