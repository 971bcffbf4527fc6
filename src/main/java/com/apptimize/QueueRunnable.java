/*
 * When run, calls initialize on the queue of its owning QueueTask, on whichever thread runs it.
 */
package com.apptimize;

/** The body of a QueueTask: opens (creates or upgrades) its database off the caller's thread. */
class QueueRunnable extends DebugFlags {
    final QueueTask owner;

    QueueRunnable(QueueTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.queue.initialize();
    }
}
