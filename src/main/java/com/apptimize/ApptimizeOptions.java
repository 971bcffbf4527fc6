/*
 * Holds the addresses the app passes to setup; each setter returns the same object so that calls
 * chain, as ExampleActivity does.
 */
package com.apptimize;

/**
 * Options the app gives when it starts the SDK.
 */
public class ApptimizeOptions {
    private String deviceName;
    private String serverUrl;
    private String dashboardUrl;

    public String getDeviceName() {
        return deviceName;
    }

    /** The base address of the metadata and upload server. */
    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * No check is made here; setup turns the value into a URL, and that is where a bad address
     * fails.
     */
    public ApptimizeOptions setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
        return this;
    }

    /** The address of the visual editor's dashboard. */
    public String getDashboardUrl() {
        return dashboardUrl;
    }

    public ApptimizeOptions setDashboardUrl(String dashboardUrl) {
        this.dashboardUrl = dashboardUrl;
        return this;
    }

    public enum LogLevel {
        VERBOSE, DEBUG, INFO, WARNING, ERROR, ERROR_SERVER_UNREACHABLE
    }
}
