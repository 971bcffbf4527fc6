/*
 * A TraceSink that reports level 0 and forwards each logged event to the object that
 * ConfigProvider.get returns for the session name. It ignores errors, flush, start and stop.
 * resume calls start on the callback set through setCallback, if there is one.
 */
package com.apptimize;

class ForwardingSink extends TraceSink {
    private ConfigProvider store;
    private SlotListener callback = null;

    public ForwardingSink(ConfigProvider store) {
        this.store = store;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public void logEvent(String sessionName, String eventName, long timeOffset, Object[] attributes) {
        // store.get must return non-null for every session name logged here, or this line throws
        // NullPointerException.
        store.get(sessionName).record(eventName, timeOffset, attributes);
    }

    @Override
    public void recordError(String sessionName, String errorDisplayText, long timeOffset, Object[] attributes) {
        // Noop
    }

    @Override
    public void flush() {
        // Noop
    }

    @Override
    public void start() {
        // Noop
    }

    @Override
    public void stop() {
        // Noop
    }

    @Override
    public void setCallback(SlotListener callback) {
        this.callback = callback;
    }

    @Override
    public void resume() {
        if (callback != null) {
            callback.start();
        }
    }
}
