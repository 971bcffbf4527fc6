/*
 * Implementations return that string key; the interface has no other members.
 */
package com.apptimize;

/**
 * The key that a tracked event is sent under.
 */
interface VariableKey {
    String getKey();
}
