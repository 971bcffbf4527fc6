/*
 * Turns stored text into a typed value, throwing JSONException on bad input.
 */
package com.apptimize;

import org.json.JSONException;

/**
 * Parses a stored string into its typed value.
 */
interface JsonParser<T> {
    T parse(String content) throws JSONException;
}
