/*
 * Pattern.quote wraps the text so that regex metacharacters lose their meaning: for example, a.b
 * then matches only "a.b", not "axb".
 */
package com.apptimize;

import java.util.regex.Pattern;

/** String helpers. */
class StringUtils {
    /** Quotes a string so that a pattern matches it literally. */
    static String escape(String value) {
        return Pattern.quote(value);
    }
}
