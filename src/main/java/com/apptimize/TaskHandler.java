package com.apptimize;

public interface TaskHandler {
    void setTask(ActivityEventListener task);
    boolean isDone();
};
