/*
 * Three priority levels, LOW, HIGH and PAUSED, carried by BuildPriority.
 */
package com.eldalin.magicgestures.annotations;

public enum BPriority {
    LOW, HIGH, PAUSED
}
