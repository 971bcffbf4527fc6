package com.apptimize;

/**
 * Marker parameter of the package constructor of LifecycleListener; always passed as null.
 */
final class EventBridge {
}
