/*
 * Gives every member a default that does nothing, with zero for the long getters, so an
 * implementer overrides only what it tracks; ConfigProvider.Entity overrides only getValue.
 */
package com.apptimize;

/**
 * A shared change counter, also used as a lock; its implementers fill in the lifecycle members they have.
 */
interface Counter {
    default void increment() {}

    default void refresh() {}

    default long getValue() { return 0L; }

    default long getRemaining() { return 0L; }

    default void onBackground() {}

    default void onForeground() {}

    default void onResume() {}

    default void stop() {}

    default void start() {}

    default void reset() {}

    default long getCount() { return 0L; }
}
