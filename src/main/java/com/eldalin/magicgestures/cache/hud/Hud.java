/*
 * Builds the HUD title string from the configured rows, where each row adds its font string and
 * the title format and title follow. A default title with no row highlighted is built once in the
 * constructor. getFormatTitle turns a player's front and side movement into one row id through
 * getRowsBetween. It then puts the "using" definition before that row and the white colour code
 * before every other row. Rows are joined in the rows map's iteration order.
 */
package com.eldalin.magicgestures.cache.hud;

import com.eldalin.magicgestures.annotations.BPriority;
import com.eldalin.magicgestures.annotations.BuildPriority;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;

@BuildPriority(BPriority.PAUSED)
public class Hud {
    private final String title;
    private final String titleFormat;
    private String defaultTitle;
    /**
     * A LinkedHashMap keeps insertion order, and that order fixes where each row's font sits in
     * the title.
     */
    private final LinkedHashMap<Integer, Row> rows;
    private final Map<String, RowDefinition> rowDefinitions;

    public Hud(String title, String titleFormat, LinkedHashMap<Integer, Row> rows, Map<String, RowDefinition> rowDefinitions) {
        this.title = title;
        this.titleFormat = titleFormat;
        this.rows = rows;
        this.rowDefinitions = rowDefinitions;
        loadDefaultTitle();
    }

    /**
     * Runs once, from the constructor, after rows is set. The map is held by reference, so rows
     * added to it later reach getFormatTitle but not defaultTitle.
     */
    private void loadDefaultTitle() {
        StringBuilder stringBuilder = new StringBuilder();
        for (Row loopRow : rows.values()) {
            stringBuilder.append(loopRow.getFont());
        }
        stringBuilder.append(getTitleFormat());
        stringBuilder.append(getTitle());
        this.defaultTitle = stringBuilder.toString();
    }

    public String getTitle() {
        return title;
    }

    public String getTitleFormat() {
        return titleFormat;
    }

    public Map<Integer, Row> getRows() {
        return rows;
    }

    public Map<String, RowDefinition> getRowDefinitions() {
        return rowDefinitions;
    }

    public String getFormatTitle(float front, float side) {
        RowDefinition rowDefinition = rowDefinitions.get("using");
        // A missing "using" definition is caught before any movement is read.
        if (rowDefinition == null) return "&c¡Error 001!";
        int row = getRowsBetween(front, side);
        // No movement gives the plain default title with no colour prefixes.
        if (row == -1) return defaultTitle;
        // getRowsBetween returns -2, 1 or 3 to 8, so abs minus one gives ids 0 to 7. For example,
        // front 1 with side 3 gives -2, then 2, then row id 1.
        int finalRow = Math.abs(row) - 1;
        Bukkit.getLogger().info("FinalRow: " + finalRow);
        StringBuilder stringBuilder = new StringBuilder();
        for (Row loopRow : rows.values()) {
            // Compares against each Row's own id, not its position in the map; if no row has that
            // id, none is highlighted.
            if (loopRow.getId() == finalRow) {
                stringBuilder.append(rowDefinition.getDefinition());
            }else{
                // "§f" is the Minecraft white colour code.
                stringBuilder.append("§f");
            }
            stringBuilder.append(loopRow.getFont());
        }
        stringBuilder.append(getTitleFormat());
        stringBuilder.append(getTitle());
        return stringBuilder.toString();
    }

    public int getRowsBetween(float front, float side) {
        // Combines the front and side movement into a row number; -1 when there is no movement
        int frontRow = 0;
        if (front != 0) {
            // Only front > 0.1 counts as 1; negative values and small positives such as 0.05 both
            // give 5. Side uses the same rule with 7 and 3.
            frontRow = front > 0.1 ? 1 : 5;
        }
        int sideRow = 0;
        if (side != 0) {
            sideRow = side > 0.1 ? 7 : 3;
        }
        // The nine cases: front 1 with side 0, 3 or 7 gives 1, -2 or 8; front 5 gives 5, 4 or 6;
        // side alone gives 3 or 7; no movement stays -1.
        int row = -1;
        if (frontRow == 1) {
            if (sideRow == 7) {
                row = frontRow + sideRow;
            } else {
                row = frontRow - sideRow;
            }
        } else if(frontRow == 5) {
            // Integer division is exact here: (5 + 7) / 2 = 6 and (5 + 3) / 2 = 4.
            row = sideRow != 0 ? (frontRow + sideRow) / 2 : frontRow;
        }
        // Reached only when there is side movement and no front movement.
        if (row == -1 && sideRow != 0) row = sideRow;
        return row;
    }
}
