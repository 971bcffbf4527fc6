/*
 * Holds a config state whose only content is an Info with a validity flag fixed at construction;
 * ConfigManager.save hands a new valid one to state listeners as the target of a transition.
 */
package com.apptimize;

/**
 * The config state on one side of a transition; its info tells whether the metadata in it can be used.
 */
class ConfigState {
    private final Info info;

    ConfigState(boolean valid) {
        info = new Info(valid);
    }

    Info getInfo() {
        return info;
    }

    /** What is known of the state's metadata. */
    static class Info {
        private final boolean valid;

        Info(boolean valid) {
            this.valid = valid;
        }

        boolean isValid() {
            return valid;
        }
    }
}
