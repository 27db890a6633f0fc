package com.eldalin.magicgestures.libs.playeranimator.api.animation.pack;

/**
 * Where a bone is at one moment.
 *
 * @param position The bone's pivot in blocks relative to the model's base, in the base's frame
 *                 before its yaw: x to the model's left, y up, z forward.
 * @param rotation The bone's rotation in radians as an armour stand's head pose (x, y, z).
 */
public record BonePose(double[] position, double[] rotation) {
}
