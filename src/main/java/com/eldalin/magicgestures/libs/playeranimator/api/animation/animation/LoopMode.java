package com.eldalin.magicgestures.libs.playeranimator.api.animation.animation;

/**
 * Blockbench's loop modes: "once" stops at the end, "loop" starts over, "hold" stays on the last
 * frame.
 */
public enum LoopMode {
    ONCE,
    LOOP,
    HOLD;

    /**
     * Anything but "loop" or "hold", a missing value included, is Blockbench's default "once".
     */
    public static LoopMode fromBlockbench(Object loop) {
        if ("loop".equals(loop)) return LOOP;
        if ("hold".equals(loop)) return HOLD;
        return ONCE;
    }
}
