/*
 * Drives the plugin through script lines passed to the shared run helper, then checks the first
 * reply a player got, whether a model exists, or the lines of an inventory dump. The mistake tests
 * grant permissions step by step, so each refusal can be matched against its own reply. The tests
 * that edit configuration write a file and reload. They then restore or delete the file and reload
 * again in a finally block, so later tests see the shipped gestures and menus even when an
 * assertion fails.
 */
package com.eldalin.magicgestures.jobs;

import static com.eldalin.magicgestures.jobs.CoreJobsTest.model;
import static com.eldalin.magicgestures.jobs.CoreJobsTest.plugin;
import static com.eldalin.magicgestures.jobs.CoreJobsTest.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The mistakes the command and the menus check for, and the rules the gesture list's pages and
 * a running gesture follow.
 */
class CoreRulesTest {

    /**
     * Runs the lines and returns the first output line that starts with "[name] ", or null if that
     * player was told nothing. The closing bracket and space keep a name from matching a longer
     * name that starts with it.
     */
    static String said(String name, String... lines) {
        return run(lines).stream().filter(l -> l.startsWith("[" + name + "] ")).findFirst().orElse(null);
    }

    @Test
    void playMistakes() {
        run("join Rookie");
        // The command permission is checked before the gesture name, so even a valid gesture gets
        // the permission reply.
        assertEquals("[Rookie] [MagicGestures] You do not have permission to do that.", said("Rookie", "Rookie: /magicgestures play default"));
        run("perm Rookie magicgestures.gesture.command");
        assertEquals("[Rookie] [MagicGestures] More arguments are needed.", said("Rookie", "Rookie: /magicgestures play"));
        assertEquals("[Rookie] [MagicGestures] That gesture does not exist.", said("Rookie", "Rookie: /magicgestures play nosuch"));
        assertEquals("[Rookie] [MagicGestures] You do not have permission to play that gesture.", said("Rookie", "Rookie: /magicgestures play clap"));
        assertEquals("[Rookie] [MagicGestures] You must be on the ground to play a gesture.", said("Rookie", "air Rookie", "Rookie: /magicgestures play default"));
        // None of the refused plays left a model on the player.
        assertNull(model("Rookie"));
        // a running gesture can be switched in the air
        run("ground Rookie", "Rookie: /magicgestures play default", "air Rookie");
        // A null reply means the switch told the player nothing; the model still being present
        // shows the new gesture was accepted.
        assertNull(said("Rookie", "Rookie: /magicgestures play wave"));
        assertNotNull(model("Rookie"));
    }

    @Test
    void menuAndReloadMistakes() throws Exception {
        run("join Browser");
        assertEquals("[Browser] [MagicGestures] You do not have permission to do that.", said("Browser", "Browser: /magicgestures open all"));
        run("perm Browser magicgestures.menu.open");
        assertEquals("[Browser] [MagicGestures] More arguments are needed.", said("Browser", "Browser: /magicgestures open"));
        assertEquals("[Browser] [MagicGestures] That menu does not exist.", said("Browser", "Browser: /magicgestures open nosuch"));
        // without its permission a reload answers nothing
        assertEquals(List.of("[INFO] Browser issued server command: /magicgestures reload"), run("Browser: /magicgestures reload", "tick"));
        // a menu item with no action is left out, and the menus still load
        Path menus = plugin.getDataFolder().toPath().resolve("menus.yml");
        String old = Files.readString(menus);
        // Inserts a slot entry holding only an item after every line with that exact indentation
        // and CLOSE_MENU action. Because the match is exact, the file must contain that text for
        // the entry to appear.
        Files.writeString(menus, old.replace("        action: CLOSE_MENU\n", "        action: CLOSE_MENU\n      '50':\n        item: close\n"));
        try {
            run("console: magicgestures reload", "tick");
            assertNotNull(plugin.getMenuLoader().getMenuById("all"));
            assertNotNull(plugin.getMenuLoader().getMenuById("favorite"));
        } finally {
            // Restoring in finally keeps the broken entry out of later tests even when an
            // assertion fails.
            Files.writeString(menus, old);
            run("console: magicgestures reload", "tick");
        }
    }

    /**
     * 33 gestures, 10 of them behind a permission: 28 to a page for an owner, 22 shown to others.
     */
    @Test
    void pagesCountTheShownGesturesAndKeepNoSlotsOfTheFormerPage() throws Exception {
        Path extra = plugin.getDataFolder().toPath().resolve("gestures/zz_pages.yml");
        StringBuilder yml = new StringBuilder("gestures:\n");
        // Writes thirty gestures, g10 to g39. The ten with i below 20 need the extra permission,
        // which the op Pager has and Lister lacks. With the three shipped gestures this gives 33
        // for Pager. Lister also lacks clap's permission, so 33 - 10 - 1 = 22.
        for (int i = 10; i < 40; i++) {
            yml.append("  g").append(i).append(":\n    display_name: 'G").append(i).append("'\n    font: 'x'\n")
                    .append(i < 20 ? "    permission: magicgestures.gestures.extra\n" : "")
                    .append("    animations: {idle: magicgestures.gestures.wave}\n");
        }
        Files.writeString(extra, yml);
        try {
            run("console: magicgestures reload", "tick", "join Pager op", "join Lister", "perm Lister magicgestures.menu.open");
            // the own inventory's slot 19 (raw 64) is not the menu's slot 19
            run("Pager: /magicgestures open all", "click Pager 64");
            // A click in the player's own inventory must play nothing.
            assertNull(model("Pager"));
            // Slot 53 turns to the second page. With 28 to a page, 33 gestures leave 5 there, plus
            // 3 further items. The dump's first line is a header, hence size - 1.
            List<String> page = run("click Pager 53", "inventory Pager");
            assertEquals(5 + 3, page.size() - 1, page.toString());
            assertTrue(page.get(1).startsWith("[Pager inventory] 10: ") && page.get(1).contains("G35"));
            // slot 20 held G15 on the first page
            run("click Pager 20");
            assertNull(model("Pager"));
            assertEquals(page, run("click Pager 53", "inventory Pager"));
            // Slot 45 goes back to the first page, whose first listed item is Clap.
            assertTrue(run("click Pager 45", "inventory Pager").get(1).contains("display-name=Clap"));

            List<String> shown = run("Lister: /magicgestures open all", "inventory Lister");
            // The open command adds its log line before the dump's header, hence size - 2.
            assertEquals(22 + 3, shown.size() - 2);
            // 22 gestures fit on one page, so turning the page leaves the contents unchanged;
            // subList drops the command log line before comparing.
            assertEquals(shown.subList(1, shown.size()), run("click Lister 53", "inventory Lister"));
        } finally {
            Files.delete(extra);
            run("console: magicgestures reload", "tick");
        }
    }
}
