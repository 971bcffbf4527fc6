package com.apptimize;

/**
 * Options the app gives when it starts the SDK.
 */
public class ApptimizeOptions {
    private String deviceName;

    public String getDeviceName() {
        return deviceName;
    }

    public ApptimizeOptions setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    public enum LogLevel {
        VERBOSE, DEBUG, INFO, WARNING, ERROR, ERROR_SERVER_UNREACHABLE
    }
}
