/*
 * A function type whose apply may throw any checked exception.
 */
package com.eldalin.magicgestures.api.data;

@FunctionalInterface
public interface UnsafeFunction<K, T> {
    T apply(K input) throws Exception;

}
