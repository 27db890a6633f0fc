/*
 * Maps numbers to offset strings; setting the all flag makes every lookup return the entry under
 * key 0 instead.
 */
package com.eldalin.magicgestures.cache.inventory.offset;

import java.util.HashMap;
import java.util.Map;

public class Offset {
    private final Map<Integer, String> offsets;
    private boolean all;

    public Offset() {
        this(new HashMap<>());
    }

    public Offset(Map<Integer, String> offsets) {
        this(offsets, false);
    }

    public Offset(Map<Integer, String> offsets, boolean all) {
        this.offsets = offsets;
        this.all = all;
    }

    public Map<Integer, String> getOffsets() {
        return offsets;
    }

    /**
     * With all set, getOffsetByNumber(5) returns offsets.get(0). Without it, a number that has no
     * entry yields null.
     */
    public String getOffsetByNumber(int number){
        if(all)
            return offsets.get(0);
        return offsets.get(number);
    }

    public void setAll(boolean all){
        this.all = all;
    }

    public boolean isAll() {
        return all;
    }
}
