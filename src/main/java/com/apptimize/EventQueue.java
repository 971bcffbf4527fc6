/*
 * Queues JSON messages for the dashboard and sends them in order on the shared single-thread
 * executor while started. send enqueues a message and, if the queue is started, schedules a run.
 * run drains the queue and hands each non-null answer to the callback as a command. An IOException
 * records its message and stops the queue, and later messages wait for the next start.
 */
package com.apptimize;

import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

/**
 * The outgoing messages to the server, sent one by one while started; each answer goes to the callback.
 */
class EventQueue implements Runnable {
    private final String serverUrl;
    private final Transport transport;
    private final SenderCallback callback;
    private final Queue<JSONObject> queue = new ConcurrentLinkedQueue<JSONObject>();
    /**
     * These fields are volatile so that the draining thread sees start, stop and errors set from
     * other threads.
     */
    private volatile boolean started;
    private volatile String error = "";

    EventQueue(String serverUrl, Transport transport, SenderCallback callback, SessionController config) {
        this.serverUrl = serverUrl;
        this.transport = transport;
        this.callback = callback;
    }

    // Starts sending
    void start() {
        started = true;
        ThreadPools.singleExecutor.execute(this);
    }

    // Stops sending; queued messages wait for the next start
    void stop() {
        started = false;
    }

    // Asks the server for its next command
    void requestCommand() {
        send(new JSONObject());
    }

    // The last transport error
    String getLastError() {
        return error;
    }

    boolean isStarted() {
        return started;
    }

    void send(JSONObject message) {
        queue.add(message);
        if (started) {
            ThreadPools.singleExecutor.execute(this);
        }
    }

    @Override
    public void run() {
        JSONObject message;
        // Checking started before polling means a stopped queue leaves the next message queued
        // instead of taking it out.
        while (started && (message = queue.poll()) != null) {
            try {
                JSONObject command = transport.send(serverUrl, message);
                if (command != null) {
                    callback.onCommand(command);
                }
            } catch (IOException e) {
                // String.valueOf keeps the error non-null when the exception has no message.
                error = String.valueOf(e.getMessage());
                started = false;
            }
        }
    }
}
