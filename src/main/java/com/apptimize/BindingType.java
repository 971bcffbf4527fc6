/*
 * Four shared instances tag bindings by value class. Since equals is not overridden, two
 * BindingType objects are equal only when they are the same instance.
 */
package com.apptimize;

/** The kind of value a binding carries, told by the value's raw class. */
final class BindingType {
    static final BindingType TEXT = new BindingType(String.class);
    static final BindingType NUMBER = new BindingType(Integer.class);
    static final BindingType BOOLEAN = new BindingType(Boolean.class);
    static final BindingType SIMPLE = new BindingType(Object.class);

    private final Class<?> rawClass;

    BindingType(Class<?> rawClass) {
        this.rawClass = rawClass;
    }

    Class<?> getRawClass() {
        return rawClass;
    }
}
