/*
 * Checks how bone rotations are sampled from an animation pack built with the Packs helpers. It
 * covers values between keyframes under linear, step and Catmull-Rom interpolation. It also covers
 * the pose a child bone takes on when its parent turns: the forearm hangs 4 pixels below the arm's
 * pivot.
 */
package com.eldalin.magicgestures.libs.playeranimator;

import static com.eldalin.magicgestures.libs.playeranimator.Packs.animation;
import static com.eldalin.magicgestures.libs.playeranimator.Packs.key;
import static com.eldalin.magicgestures.libs.playeranimator.Packs.pack;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.eldalin.magicgestures.libs.playeranimator.api.animation.animation.Animation;
import com.eldalin.magicgestures.libs.playeranimator.api.animation.pack.AnimationPack;
import com.eldalin.magicgestures.libs.playeranimator.api.animation.pack.BonePose;

import java.util.Map;

import org.junit.jupiter.api.Test;

class AnimationTest {

    @Test
    void valuesBetweenKeyframesFollowTheInterpolation() {
        AnimationPack pack = pack(
                animation("linear", "once", 1, "arm", key("rotation", "linear", 0, 0, 0, 0), key("rotation", "linear", 1, "10", "-20", 4)),
                animation("step", "once", 1, "arm", key("rotation", "step", 0, 0, 0, 0), key("rotation", "step", 1, 10, 0, 0)),
                animation("catmullrom", "once", 3, "arm", key("rotation", "catmullrom", 0, 0, 0, 0), key("rotation", "catmullrom", 1, 0, 0, 0),
                        key("rotation", "catmullrom", 2, 10, 0, 0), key("rotation", "catmullrom", 3, 0, 0, 0)));
        Map<String, Animation> animations = pack.getAnimations();
        // Halfway between 0 and (10, -20, 4) gives half of each value. The x and y values were
        // written as JSON strings, so this also requires quoted numbers to be read as numbers.
        assertArrayEquals(new double[]{5, -10, 2}, animations.get("linear").getRotation("arm", 0.5), 1e-9);
        // Step holds the earlier keyframe's value until the next keyframe's time is reached: 0.99
        // still gives 0, and 1 gives 10.
        assertArrayEquals(new double[]{0, 0, 0}, animations.get("step").getRotation("arm", 0.99), 1e-9);
        assertArrayEquals(new double[]{10, 0, 0}, animations.get("step").getRotation("arm", 1), 1e-9);
        // Catmull-Rom through 0, 0, 10, 0 halfway between 0 and 10: 0.5 * (5 + 10 - 3.75).
        assertEquals(5.625, animations.get("catmullrom").getRotation("arm", 1.5)[0], 1e-9);
    }

    @Test
    void childBoneTurnsWithItsParent() {
        // A single key turns the arm 90 degrees about z at time 0. The forearm has no keyframes of
        // its own.
        AnimationPack pack = pack(animation("raise", "once", 1, "arm", key("rotation", "linear", 0, 0, 0, 90)));
        Animation raise = pack.getAnimations().get("raise");
        BonePose arm = pack.getPose("arm", raise, 0);
        // The forearm's pose comes through its parent. Its offset from the shoulder is turned by
        // the arm's rotation and added to the arm's pivot, which gives x = -5/16 - 4/16 = -9/16.
        BonePose forearm = pack.getPose("forearm", raise, 0);
        // The arm turns around its own pivot, which stays put.
        assertArrayEquals(new double[]{-5 / 16.0, 22 / 16.0, 0}, arm.position(), 1e-9);
        // Rotations come out in radians: 90 degrees is PI / 2.
        assertArrayEquals(new double[]{0, 0, Math.PI / 2}, arm.rotation(), 1e-9);
        // The elbow, 4 pixels below the shoulder, swings out to shoulder height and keeps the arm's turn.
        assertArrayEquals(new double[]{-9 / 16.0, 22 / 16.0, 0}, forearm.position(), 1e-9);
        assertArrayEquals(new double[]{0, 0, Math.PI / 2}, forearm.rotation(), 1e-9);
    }
}
