/*
 * Gives a change counter and, for each name and argument list, a version number.
 */
package com.apptimize;

/**
 * A named entity as a client process sees it: the counter of its changes and the values it selected.
 */
interface Level {
    Counter getCounter();

    long versionOf(String name, Object[] args);
}
