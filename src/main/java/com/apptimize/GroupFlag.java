package com.apptimize;

/**
 * A flag node that carries an experiment group.
 */
class GroupFlag extends BuildFlags {
    private ExperimentGroup group;

    ExperimentGroup getGroup() {
        return group;
    }
}
