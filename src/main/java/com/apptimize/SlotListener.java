/*
 * A listener that is told to start and to stop.
 */
package com.apptimize;

public interface SlotListener {

    void start();

    void stop();

}
