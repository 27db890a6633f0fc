/*
 * Loads the HUD layout from the "hud" config file into a Hud and pushes an updated title to
 * players every server tick. The constructor loads first and then starts the timer, so the first
 * run already has a Hud. loadData can be called again to reload. While it runs, hud is null and
 * the timer skips its work. closeTasks stops the timer.
 */
package com.eldalin.magicgestures.cache.hud;

import com.eldalin.magicgestures.MagicGestures;
import com.eldalin.magicgestures.annotations.BPriority;
import com.eldalin.magicgestures.annotations.BuildPriority;
import com.eldalin.magicgestures.api.data.PlayerData;
import com.eldalin.magicgestures.files.FileCreator;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.scheduler.BukkitTask;

@BuildPriority(BPriority.PAUSED)
public class HudDataLoader {
    private Hud hud;
    private BukkitTask task;
    private final MagicGestures plugin = MagicGestures.getInstance();

    public HudDataLoader() {
        loadData();
        tasks();
    }

    public void tasks() {
        // Runs asynchronously with no delay and a period of one tick.
        this.task = plugin.getServer().getScheduler().runTaskTimerAsynchronously(plugin, () -> {
            // Skips ticks while no Hud exists, including during a reload in loadData.
            if (hud == null) return;
            for (PlayerData playerData : plugin.getPlayerDataLoader().getPlayersData().values()) {
                // Players in the wardrobe or with the HUD hidden get no HUD update.
                if (playerData.isInWardrobe()) continue;
                if (!playerData.isShow()) continue;
                // The title is rebuilt from scratch for each player from that player's current
                // front and side values.
                String title = hud.getFormatTitle(playerData.getEntityHud().getFront(), playerData.getEntityHud().getSide());
                playerData.getEntityHud().sendHudData(title);
            }
        }, 0L, 1L);
    }

    public void closeTasks() {
        // Nulling the task after cancelling makes further calls return early, so calling
        // closeTasks twice is harmless.
        if (task == null) return;
        this.task.cancel();
        this.task = null;
    }

    public void loadData() {
        // Clears the old Hud first, so the timer pauses until the new one is assigned at the end.
        this.hud = null;
        FileCreator fileHud = new FileCreator(plugin, "hud");
        // Keys missing from the file leave empty strings rather than null.
        String title = "";
        String titleFormat = "";
        Map<String, RowDefinition> rowDefinitions = new HashMap<>();
        LinkedHashMap<Integer, Row> rows = new LinkedHashMap<>();
        if (fileHud.contains("title")) {
            title = fileHud.getString("title");
        }
        if (fileHud.contains("title-format")) {
            titleFormat = fileHud.getString("title-format");
        }
        if (fileHud.contains("row-definitions")) {
            // Only the available, using and unknown keys are read; any other definition under
            // row-definitions is ignored. Hud needs "using" to highlight a row.
            if (fileHud.contains("row-definitions.available")) {
                rowDefinitions.put("available", new RowDefinition("available", fileHud.getString("row-definitions.available")));
            }
            if (fileHud.contains("row-definitions.using")) {
                rowDefinitions.put("using", new RowDefinition("using", fileHud.getString("row-definitions.using")));
            }
            if (fileHud.contains("row-definitions.unknown")) {
                rowDefinitions.put("unknown", new RowDefinition("unknown", fileHud.getString("row-definitions.unknown")));
            }
            plugin.getLogger().info(rowDefinitions.size() + " row Definitions have been registered;");
        }
        if (fileHud.contains("rows")) {
            // Reads rows.0 to rows.7, the eight ids that Hud's movement mapping can produce.
            // Missing entries are skipped, and ascending insertion sets the title order.
            for (int i = 0; i < 8; i++) {
                String value = fileHud.getString("rows."+i);
                if (value == null) continue;
                rows.put(i, new Row(i, value));
            }
            plugin.getLogger().info(rows.size() + " rows have been registered;");
        }
        this.hud = new Hud(title, titleFormat, rows, rowDefinitions);
    }

    public Hud getHud() {
        return hud;
    }
}
