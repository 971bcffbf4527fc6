/*
 * The Long time is unboxed, so a null time throws NullPointerException.
 */
package com.apptimize;

import java.util.Date;

/**
 * A Date built from epoch milliseconds.
 */
class TimestampDate extends Date {
    TimestampDate(Long time, Object marker) {
        super(time);
    }
}
