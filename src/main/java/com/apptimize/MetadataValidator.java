/*
 * Rejects an argument array that holds any non-null value which is not Serializable, naming that
 * value's class in the exception; null elements pass.
 */
package com.apptimize;

import java.io.Serializable;

/**
 * Checks that trace arguments can travel to another process in a Bundle.
 */
class MetadataValidator {
    static void validate(Object[] args) {
        for (Object arg : args) {
            if (arg != null && !(arg instanceof Serializable)) {
                throw new IllegalArgumentException(arg.getClass().getName());
            }
        }
    }
}
