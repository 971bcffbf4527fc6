/*
 * IMMEDIATE makes EntryManager.addEntry flush right after queueing; DEFERRED only queues the
 * entry.
 */
package com.apptimize;

/** When a queued entry is uploaded: at once, or with the next upload. */
enum EntryFlusher {
    IMMEDIATE, DEFERRED
}
