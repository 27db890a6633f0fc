package com.eldalin.magicgestures.libs.playeranimator.api.animation;

import com.eldalin.magicgestures.libs.playeranimator.api.animation.animation.Animation;
import com.eldalin.magicgestures.libs.playeranimator.api.animation.animation.LoopMode;
import com.eldalin.magicgestures.libs.playeranimator.api.animation.pack.AnimationPack;

/**
 * The animation a model plays, the pack it comes from, and how far it has got.
 */
public class AnimationProperty {
    private static final double EPSILON = 1e-6;
    private final AnimationPack pack;
    private final Animation animation;
    private double time;
    private boolean looped;
    private boolean ended;

    public AnimationProperty(AnimationPack pack, Animation animation) {
        this.pack = pack;
        this.animation = animation;
    }

    /**
     * Moves the time on: a LOOP animation starts over at its length, a HOLD one stays there, a
     * ONCE one stays there too but ends once the time passes it.
     *
     * @return Whether the animation is still playing.
     */
    public boolean update(double seconds) {
        double length = animation.getLength();
        time += seconds;
        looped = false;
        switch (animation.getLoopMode()) {
            case LOOP -> {
                if (time >= length - EPSILON) {
                    time = length > EPSILON ? Math.max(0, (time - length) % length) : 0;
                    looped = true;
                }
            }
            case HOLD -> time = Math.min(time, length);
            case ONCE -> {
                if (time > length + EPSILON) {
                    time = length;
                    ended = true;
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * @return Whether the animation has reached its end: a LOOP animation on the update that
     * started it over, a ONCE one from the update that ended it on (so callers see the end and
     * the false update together), a HOLD one from its length on.
     */
    public boolean isFinished() {
        if (animation.getLoopMode() == LoopMode.LOOP) return looped;
        if (animation.getLoopMode() == LoopMode.ONCE) return ended;
        return time >= animation.getLength() - EPSILON;
    }

    public AnimationPack getPack() {
        return pack;
    }

    public Animation getAnimation() {
        return animation;
    }

    /**
     * @return The time in seconds.
     */
    public double getTime() {
        return time;
    }
}
