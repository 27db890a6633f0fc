/*
 * Checks that Utils.convertStringToLocation returns null for a null string, a string with too few
 * fields, a non-numeric coordinate and an unknown world, using the test server's first world
 * wherever a real world is needed.
 */
package com.eldalin.magicgestures.utils;

import static org.junit.jupiter.api.Assertions.assertNull;

import com.eldalin.magicgestures.TestServer;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

class UtilsTest {

    @Test
    void missingBrokenOrUnknownWorldGivesNull() {
        TestServer.get();
        String world = Bukkit.getWorlds().get(0).getName();
        assertNull(Utils.convertStringToLocation(null));
        assertNull(Utils.convertStringToLocation(world + ";1;2"));
        assertNull(Utils.convertStringToLocation(world + ";x;2;3;0;0"));
        assertNull(Utils.convertStringToLocation("no_such_world;1;2;3;0;0"));
    }
}
