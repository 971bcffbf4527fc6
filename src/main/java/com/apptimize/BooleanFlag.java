/*
 * Lets a caller read a switch's current value each time it needs it, rather than once.
 */
package com.apptimize;

/**
 * A switch read when it is needed.
 */
interface BooleanFlag {
    boolean get();
}
