/*
 * Builds a new session controller on each getValue call, with one EventTracker shared by the
 * controller and its ConfigProvider, and hands its state to Flusher and the controller to
 * PreferenceStore before returning it.
 */
package com.apptimize;

final class CoreProvider extends Provider<SessionController> {
    CoreProvider() {}

    @Override
    public SessionController getValue() {
        EventTracker eventTracker = new EventTracker();

        SessionController config = new SessionController(
                eventTracker,
                new SessionStore(),
                new ConfigProvider(eventTracker));

        Flusher.setState(config.getState());

        PreferenceStore.setConfig(config);

        return config;
    }
}
