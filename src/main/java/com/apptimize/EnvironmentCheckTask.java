/*
 * Checks a session once its controller's provider is active. If no matching variant is found, a
 * fixed message is logged and the stale config is refreshed. In both outcomes the session is then
 * reported ready. When the provider is inactive, nothing runs.
 */
package com.apptimize;

class EnvironmentCheckTask extends DebugFlags {
    final SessionController controller;
    final SessionManager session;
    private static final String message;

    static {
        // Decode the string constant with a five-value rolling XOR key
        char[] chars = "".toCharArray();
        // The key repeats every five characters, so index 0 uses 71, index 3 uses 63 and index 6
        // uses 4 again.
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 4;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        message = new String(chars).intern();
    }

    EnvironmentCheckTask(SessionManager apptimizeSession, SessionController sessionController) {
        this.session = apptimizeSession;
        this.controller = sessionController;
    }

    @Override
    public void run() {
        int mode = BuildFlags.mode;
        if (this.controller.getProvider().isActive()) {
            boolean validVariant = false;
            int i = 0;
            // With mode zero, hasMatchingVariant is tried up to twice and the loop stops at the
            // first true. With any other mode it is tried once, because the check after i++ breaks
            // out whatever the result.
            while (i < 2) {
                if (this.session.hasMatchingVariant()) {
                    validVariant = true;
                    if (mode == 0) {
                        break;
                    }
                }
                i++;
                if (mode != 0) {
                    break;
                }
            }
            // The refresh happens only when every attempt found no match, and it comes before the
            // ready report.
            if (!validVariant) {
                Logger.info(SessionManager.TAG, message);
                this.session.refreshStaleConfig();
            }
            // Runs on both outcomes, after any refresh.
            this.session.reportReady();
        }
    }
}
