package com.apptimize;

public interface TaskHandler {
    void setTask(ActivityEventListener bd);
    boolean isDone();
};
