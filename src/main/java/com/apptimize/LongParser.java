/*
 * Turns text into a Long with Long.valueOf, which throws NumberFormatException for null or
 * non-numeric text.
 */
package com.apptimize;

/**
 * Parses stored numbers into Longs.
 */
final class LongParser implements JsonParser<Long> {
    @Override
    public Long parse(String content) {
        return Long.valueOf(content);
    }
}
