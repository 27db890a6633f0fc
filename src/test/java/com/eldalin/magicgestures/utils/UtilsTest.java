package com.eldalin.magicgestures.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.eldalin.magicgestures.TestServer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.junit.jupiter.api.Test;

class UtilsTest {

    @Test
    void locationRoundTrip() {
        TestServer.get();
        World world = Bukkit.getWorlds().get(0);
        Location back = Utils.convertStringToLocation(Utils.convertLocationToString(new Location(world, 10.5, 64, -3.25, 90.5f, -12.25f), false));
        assertEquals(world, back.getWorld());
        assertEquals(10.5, back.getX());
        assertEquals(64, back.getY());
        assertEquals(-3.25, back.getZ());
        assertEquals(90.5f, back.getYaw());
        assertEquals(-12.25f, back.getPitch());
    }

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
