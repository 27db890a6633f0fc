/*
 * Drives wardrobe commands as an operator on the shared test server and saves them. It then
 * rereads wardrobes.yml through reloadAndGet to check that a saved wardrobe comes back whole. It
 * also checks that deleting a wardrobe leaves no section behind, and that a re-created id whose
 * old section is still in the file leaves none either.
 */
package com.eldalin.magicgestures.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eldalin.magicgestures.MagicGestures;
import com.eldalin.magicgestures.TestServer;
import com.eldalin.magicgestures.api.data.Wardrobe;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

import standin.StandIn;

class WardrobeLoaderTest {

    /**
     * Rereads the wardrobe file and then rebuilds the loader from it, so the result reflects only
     * what was saved; the result is null for an id the file no longer has.
     */
    private static Wardrobe reloadAndGet(MagicGestures plugin, String id) {
        plugin.getFileWardrobe().reload();
        plugin.getWardrobeLoader().loadWardrobes();
        return plugin.getWardrobeLoader().getWardrobe(id);
    }

    @Test
    void savedWardrobeLoadsBackAndADeletedOneLeavesTheFile() {
        StandIn server = TestServer.get();
        MagicGestures plugin = TestServer.plugin();
        server.run("join Warden op");
        server.run("teleport Warden 1.5 64 -2.25");
        server.run("Warden: /magicgestures wardrobe w1 create");
        server.run("Warden: /magicgestures wardrobe w1 player-position");
        server.run("Warden: /magicgestures wardrobe w1 npc-position");
        server.run("Warden: /magicgestures wardrobe w1 exit-position");
        // an exit facing somewhere: a yaw and a pitch
        Location at = new Location(Bukkit.getWorlds().get(0), 1.5, 64, -2.25, 90.5f, -12.25f);
        // Replaces the exit the command stored with one whose yaw of 90.5 and pitch of -12.25 are
        // both non-zero with fractions, so the equality check below covers all six stored parts.
        plugin.getWardrobeLoader().getWardrobe("w1").setExitPosition(at);
        server.run("Warden: /magicgestures wardrobe w1 toggle");
        server.run("Warden: /magicgestures wardrobe save");

        // enabled stays true only when all three positions are read back; the exit comes back whole
        Wardrobe wardrobe = reloadAndGet(plugin, "w1");
        assertTrue(wardrobe.isActive());
        assertEquals(at, wardrobe.getExitPosition());

        server.run("Warden: /magicgestures wardrobe w1 delete");
        server.run("Warden: /magicgestures wardrobe save");
        assertNull(reloadAndGet(plugin, "w1"));
        File file = new File(plugin.getDataFolder(), "wardrobes.yml");
        assertFalse(YamlConfiguration.loadConfiguration(file).contains("wardrobes.w1"));
        // Warden quits so that later tests start without him online.
        server.run("quit Warden");
    }

    @Test
    void aWardrobeCreatedAgainAndSavedBeforeItIsSetUpLeavesNoOldSection() {
        MagicGestures plugin = TestServer.plugin();
        // the section a deleted w2 left, and a new w2 under the same id
        plugin.getFileWardrobe().set("wardrobes.w2.enabled", true);
        plugin.getWardrobeLoader().addWardrobe("w2");
        // The new w2 is saved before any of its positions is set, and is then deleted; the enabled
        // key planted above must go with it.
        plugin.getWardrobeLoader().saveWardrobes();
        plugin.getWardrobeLoader().deleteWardrobe("w2");
        // No save follows the delete, so this reads the file exactly as deleteWardrobe left it.
        assertFalse(YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "wardrobes.yml")).contains("wardrobes.w2"));
    }
}
