/*
 * Holds static switches read across the SDK; the booleans default to false and defaultKey to null
 * until something sets them.
 */
package com.apptimize;

/**
 * Build-time switches of the SDK; a release build leaves them off.
 */
class Config {
    static boolean debug;
    static boolean debugChecks;
    static boolean debugLogging;
    static boolean useAltDirectory;
    static boolean verbose;
    static boolean checkCallStacks;
    static String defaultKey;
}
