package com.apptimize;

/**
 * Provides a value to use at runtime.
 *
 * @param <E> Value type.
 */
public interface Supplier<E> {
    /**
     * Returns the value.
     *
     * @return The value.
     */
    E get();
}
