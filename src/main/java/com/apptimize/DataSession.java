/*
 * Keeps the visual editor's session state: both start and setConfig must have run before a flush
 * sends anything. refresh posts flush to the main-thread executor, which sends each tracked view's
 * description as an event.
 */
package com.apptimize;

import org.json.JSONObject;

/**
 * The visual editor's session: once started and configured, it sends the tracked views to the dashboard.
 */
class DataSession {
    private final ViewManager viewManager;
    private final EventSender sender;
    private final MainThreadExecutor executor;
    private String sessionId;
    private JSONObject config;

    DataSession(ViewManager viewManager, EventSender sender, SessionStore store, MainThreadExecutor executor) {
        this.viewManager = viewManager;
        this.sender = sender;
        this.executor = executor;
    }

    void start(String sessionId) {
        this.sessionId = sessionId;
    }

    void setConfig(JSONObject config) {
        this.config = config;
    }

    void refresh() {
        executor.post(this::flush);
    }

    void flush() {
        // A refresh that comes before both values are set is dropped rather than queued, so a
        // later refresh is needed to send the views.
        if (sessionId == null || config == null || sender == null) {
            return;
        }
        for (ViewWrapper wrapper : viewManager.getAllViews()) {
            sender.sendEvent(wrapper.describe());
        }
    }

    void track(String event) {
        // Names are dropped while there is no sender.
        if (sender != null) {
            sender.trackName(event);
        }
    }
}
