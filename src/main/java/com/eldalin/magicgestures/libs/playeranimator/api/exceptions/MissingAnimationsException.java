/*
 * Unchecked exception type with no fields, message or constructors of its own.
 */
package com.eldalin.magicgestures.libs.playeranimator.api.exceptions;

public class MissingAnimationsException extends RuntimeException {
}
