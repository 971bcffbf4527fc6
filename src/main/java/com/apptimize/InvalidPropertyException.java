/*
 * An unchecked exception for an unknown or invalid start-up property, so callers need not declare
 * it.
 */
package com.apptimize;

/**
 * An unknown or invalid start-up property.
 */
public class InvalidPropertyException extends RuntimeException {
    public InvalidPropertyException(String message) {
        super(message);
    }
}
