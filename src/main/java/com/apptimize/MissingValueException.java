/*
 * An SdkException that carries only a message, for a required value that is absent.
 */
package com.apptimize;

/**
 * Thrown when a required value is missing.
 */
class MissingValueException extends SdkException {
    MissingValueException(String message) {
        super(message);
    }
}
