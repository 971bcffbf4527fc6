/*
 * Computes a value on each getValue call; enabled is static state shared by all providers.
 */
package com.apptimize;

/**
 * Computes a value on demand; subclasses build the core, look up flags and variables, or create pools.
 */
abstract class Provider<T> {
    static boolean enabled;

    public abstract T getValue();
}
