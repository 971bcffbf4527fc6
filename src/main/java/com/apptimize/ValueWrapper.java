/*
 * Holds one object and delegates equals and hashCode to it, so two wrappers are equal exactly when
 * their values are equal. The value must be non-null, because both methods dereference it.
 */
package com.apptimize;

public class ValueWrapper {
    private Object value;

    ValueWrapper(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ValueWrapper && value.equals(((ValueWrapper)o).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
