package com.apptimize;

final class CoreProvider extends Provider<AppConfig> {
    CoreProvider() {}

    @Override
    public AppConfig getValue() {
        EventTracker eventTracker = new EventTracker();

        AppConfig config = new AppConfig(
                eventTracker,
                new SessionStore(),
                new ConfigProvider(eventTracker));

        Flusher.setState(config.getState());

        PreferenceStore.setConfig(config);

        return config;
    }
}
