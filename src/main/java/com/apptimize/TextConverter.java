/*
 * Returns the JSON string unchanged, since a String already is a CharSequence; the declared types
 * tell a binding which input and output to expect.
 */
package com.apptimize;

/** Converter from a JSON string to a text property value. */
class TextConverter implements Converter<String, CharSequence> {
    @Override
    public CharSequence decode(String value) {
        return value;
    }

    @Override
    public Class<String> getInputType() {
        return String.class;
    }

    @Override
    public Class<? extends CharSequence> getOutputType() {
        return CharSequence.class;
    }
}
