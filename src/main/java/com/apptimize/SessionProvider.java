/*
 * Declares starting a read transaction, starting a write through an EventWriter, and refreshing
 * the session.
 */
package com.apptimize;

public interface SessionProvider {
    StorageTransaction beginRead();

    EventWriter beginWrite();

    void refresh();
}
