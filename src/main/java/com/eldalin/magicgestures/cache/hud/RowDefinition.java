package com.eldalin.magicgestures.cache.hud;

import com.eldalin.magicgestures.annotations.BPriority;
import com.eldalin.magicgestures.annotations.BuildPriority;

/**
 * A named text prefix for HUD rows (available, using, unknown), read from the HUD file.
 */
@BuildPriority(BPriority.PAUSED)
public class RowDefinition {
    private final String definition;

    public RowDefinition(String id, String definition) {
        this.definition = definition;
    }

    public String getDefinition() {
        return definition;
    }
}
