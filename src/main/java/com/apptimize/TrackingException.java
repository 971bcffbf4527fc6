/*
 * Checked exception that pairs a description, such as a property name, with the reflective cause
 * behind the failure.
 */
package com.apptimize;

/** Thrown when a view property cannot be read or serialised by its binding. */
class TrackingException extends Exception {
    TrackingException(String message, Throwable cause) {
        super(message, cause);
    }
}
