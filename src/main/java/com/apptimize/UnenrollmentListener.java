/*
 * Callbacks for an experiment's unenrollment, with or without an UnenrollmentReason.
 */
package com.apptimize;

public interface UnenrollmentListener {

    public void onUnenrolled(Experiment experiment);

    public void onUnenrolledWithReason(Experiment experiment, Apptimize.UnenrollmentReason reason);
}
