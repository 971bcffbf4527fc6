/*
 * A single method that returns the TaskQueue store to use.
 */
package com.apptimize;

/** Lazily opens the SQLite store that holds settings and pending upload entries. */
interface StorageFactory {
    TaskQueue open();
}
