/*
 * Declares a typed decoder that also gives runtime class tokens for its input and output.
 */
package com.apptimize;

/**
 * Converts a raw value into a typed one and tells both types.
 */
public interface Converter<S, T> {
    T decode(S value);

    Class<S> getInputType();

    Class<? extends T> getOutputType();
}
