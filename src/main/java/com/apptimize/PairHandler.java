package com.apptimize;

/**
 * Receives the matches of an enter/exit event pair.
 */
public interface PairHandler {
    /**
     * Called when the enter event has matched.
     */
    void onEnter(Session session, DebugFlags counter);
    /**
     * Called when the exit event has matched.
     */
    void onExit(Session session, DebugFlags counter);
}
