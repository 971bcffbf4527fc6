/*
 * A plain mutable holder; its field is set directly and read through getExperiment.
 */
package com.apptimize;

/**
 * Holds the experiment that encloses the nodes being walked, or null outside one.
 */
class SessionHolder {
    Experiment experiment;

    Experiment getExperiment() {
        return experiment;
    }
}
