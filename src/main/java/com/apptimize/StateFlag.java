/*
 * One process-wide boolean, false until something sets it.
 */
package com.apptimize;

/**
 * A static switch toggled by ViewManager.
 */
class StateFlag {
    static boolean value;
}
