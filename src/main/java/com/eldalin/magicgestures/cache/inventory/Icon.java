/*
 * Pairs a slots-per-row count with two Offset lookups, one keyed by row number and one by slot
 * number. Each lookup returns the string that Offset.getOffsetByNumber gives for that number.
 */
package com.eldalin.magicgestures.cache.inventory;

import com.eldalin.magicgestures.cache.inventory.offset.Offset;

public class Icon {
    private final int slotsToNextRow;
    private final Offset rowsOffset;
    private final Offset slotsOffset;

    public Icon(int slotsToNextRow, Offset rowsOffset, Offset slotsOffset) {
        this.slotsToNextRow = slotsToNextRow;
        this.rowsOffset = rowsOffset;
        this.slotsOffset = slotsOffset;
    }

    public int getSlotsToNextRow() {
        return slotsToNextRow;
    }

    public Offset getRowsOffset() {
        return rowsOffset;
    }

    public Offset getSlotsOffset() {
        return slotsOffset;
    }

    public String getRowOffsetByRow(int row) {
        return rowsOffset.getOffsetByNumber(row);
    }

    public String getSlotOffsetBySlot(int slot) {
        return slotsOffset.getOffsetByNumber(slot);
    }
}
