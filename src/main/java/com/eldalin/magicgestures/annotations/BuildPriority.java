/*
 * Annotation holding one BPriority; with no @Retention, it is not visible through reflection.
 */
package com.eldalin.magicgestures.annotations;

public @interface BuildPriority {
    BPriority value();
}
