/*
 * Unchecked exception type declaring no fields, message or constructors of its own.
 */
package com.eldalin.magicgestures.libs.playeranimator.api.exceptions;

public class UnknownAnimationException extends RuntimeException {
}
