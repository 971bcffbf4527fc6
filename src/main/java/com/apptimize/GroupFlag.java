/*
 * A flag node that holds one experiment group, fixed at construction.
 */
package com.apptimize;

/**
 * A flag node that carries an experiment group.
 */
class GroupFlag extends BuildFlags {
    private final ExperimentGroup group;

    GroupFlag(ExperimentGroup group) {
        this.group = group;
    }

    ExperimentGroup getGroup() {
        return group;
    }
}
