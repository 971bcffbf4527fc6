/*
 * Bundles a fixed TaskScheduler with a DebugFlags request and a done flag, which starts false and
 * stays mutable.
 */
package com.apptimize;

class ListenerHolder {

    DebugFlags request;
    final TaskScheduler scheduler;
    boolean done;

    ListenerHolder(TaskScheduler scheduler, DebugFlags request) {
        this.scheduler = scheduler;
        done = false;
        this.request = request;
    }

}
