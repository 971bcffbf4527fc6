/*
 * Three threading modes that TaskScheduler chooses between.
 */
package com.apptimize;

/**
 * The threading mode of TaskScheduler; in MAIN_THREAD mode posted tasks run on the main looper.
 */
enum ThreadMode {
    ON, OFF, MAIN_THREAD
}
