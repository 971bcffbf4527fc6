/*
 * Converts a JSON number to an Integer through intValue, so a fraction is truncated toward zero:
 * for example, 2.9 gives 2.
 */
package com.apptimize;

/** Converter from a JSON number to an int property value. */
class IntConverter implements Converter<Number, Integer> {
    @Override
    public Integer decode(Number value) {
        return value.intValue();
    }

    @Override
    public Class<Number> getInputType() {
        return Number.class;
    }

    @Override
    public Class<? extends Integer> getOutputType() {
        return Integer.class;
    }
}
