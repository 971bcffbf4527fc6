package com.apptimize;

/**
 * Public description of a test the user is enrolled in.
 */
public interface ApptimizeTestInfo {
}
