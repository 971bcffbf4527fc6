/*
 * Stops the session's refresh scheduler when run, but only if the controller's provider is active
 * and a scheduler exists. Otherwise nothing happens.
 */
package com.apptimize;

class StopTask extends DebugFlags {
    final SessionController controller;
    final SessionManager owner;

    StopTask(SessionManager sessionManager, SessionController sessionController) {
        this.owner = sessionManager;
        this.controller = sessionController;
    }

    @Override
    public void run() {
        if (this.controller.getProvider().isActive() && this.owner.refreshScheduler != null) {
            this.owner.refreshScheduler.stop();
        }
    }
}
