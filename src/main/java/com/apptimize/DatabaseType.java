/*
 * Declares two fixed store constants that carry no data beyond their names.
 */
package com.apptimize;

/** Which SQLite database a store opens (ApptimizeManager's primary and secondary store); its name names the file. */
enum DatabaseType {
    PRIMARY, SECONDARY
}
