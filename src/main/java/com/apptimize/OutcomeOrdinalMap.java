/*
 * Gives each Outcome constant a fixed number, 1 to 3, indexed by ordinal, for switch-style
 * lookups; a constant missing at run time is skipped and its slot stays 0.
 */
package com.apptimize;

class OutcomeOrdinalMap {
    /**
     * Sized to the full enum, so any ordinal outside the three mapped constants reads as 0.
     */
    static final int[] ordinalMap;

    static {
        ordinalMap = new int[Outcome.values().length];
        try {
            // NoSuchFieldError is caught per constant so one absent constant does not stop the
            // others from being mapped.
            ordinalMap[Outcome.FIRST_CASE.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Outcome.SECOND_CASE.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Outcome.THIRD_CASE.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {
        }
    }
}
