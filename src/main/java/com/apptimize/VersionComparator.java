/*
 * Adapts Condition.compareVersions to Comparator, so it can be passed to Version.compare.
 */
package com.apptimize;

import java.util.Comparator;

/**
 * Compares dotted version strings number by number.
 */
class VersionComparator implements Comparator<String> {
    @Override
    public int compare(String a, String b) {
        return Condition.compareVersions(a, b);
    }
}
