/*
 * Checks how an animation property advances through a 0.5-second animation by 0.05-second updates
 * under each loop mode. A once animation stops, a loop animation wraps to the start, and a hold
 * animation stays on its last frame. Every test builds a fresh property through play. That helper
 * also requires each update before the checked ones to report that the animation is still playing.
 */
package com.eldalin.magicgestures.libs.playeranimator;

import static com.eldalin.magicgestures.libs.playeranimator.Packs.animation;
import static com.eldalin.magicgestures.libs.playeranimator.Packs.key;
import static com.eldalin.magicgestures.libs.playeranimator.Packs.pack;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eldalin.magicgestures.libs.playeranimator.api.animation.AnimationProperty;
import com.eldalin.magicgestures.libs.playeranimator.api.animation.pack.AnimationPack;

import org.junit.jupiter.api.Test;

class AnimationPropertyTest {
    /**
     * All three animations last 0.5 s and have one keyframe on the arm, so only the loop mode
     * differs between them. Ten updates of 0.05 s add up to that length.
     */
    private final AnimationPack pack = pack(
            animation("once", "once", 0.5, "arm", key("rotation", "linear", 0, 0, 0, 0)),
            animation("loop", "loop", 0.5, "arm", key("rotation", "linear", 0, 0, 0, 0)),
            animation("hold", "hold", 0.5, "arm", key("rotation", "linear", 0, 0, 0, 0)));

    /**
     * Advances a new property by ticks updates of 0.05 s each. It fails at the first update that
     * reports the animation stopped, and the message names the update's index.
     */
    private AnimationProperty play(String name, int ticks) {
        AnimationProperty property = new AnimationProperty(pack, pack.getAnimations().get(name));
        for (int i = 0; i < ticks; i++) {
            assertTrue(property.update(0.05), name + " tick " + i);
        }
        return property;
    }

    @Test
    void onceEndsAfterItsLength() {
        AnimationProperty once = play("once", 10);
        // finished together with the update that ends it, not one update before
        assertFalse(once.isFinished());
        assertFalse(once.update(0.05));
        assertTrue(once.isFinished());
    }

    @Test
    void loopStartsOver() {
        // Nine updates reach 0.45 s. The tenth wraps the time to 0 and marks the pass finished,
        // one update sooner than once reports its end. The next update clears the mark and moves
        // on from 0.
        AnimationProperty loop = play("loop", 9);
        assertFalse(loop.isFinished());
        assertTrue(loop.update(0.05));
        assertTrue(loop.isFinished());
        assertEquals(0, loop.getTime(), 1e-9);
        assertTrue(loop.update(0.05));
        assertFalse(loop.isFinished());
        assertEquals(0.05, loop.getTime(), 1e-9);
    }

    @Test
    void holdStaysOnTheLastFrame() {
        // Thirty updates make 1.5 s, three times the length. Every update still reports playing,
        // while the time stays held at the 0.5 s end.
        AnimationProperty hold = play("hold", 30);
        assertTrue(hold.isFinished());
        assertEquals(0.5, hold.getTime(), 1e-9);
    }
}
