package com.apptimize;

class ListenerHolder {

    FlagHolder request;
    final TaskScheduler scheduler;
    boolean done;

    ListenerHolder(TaskScheduler scheduler, FlagHolder request) {
        this.scheduler = scheduler;
        done = false;
        this.request = request;
    }

}
