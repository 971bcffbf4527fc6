/*
 * Maps part names to values and compares another version against this one part by part, using a
 * supplied string comparator.
 */
package com.apptimize;

import java.util.Map;

/**
 * A version made of named parts, such as a screen descriptor.
 */
class Version {
    private final Map<String, String> parts;

    Version(Map<String, String> parts) {
        this.parts = parts;
    }

    // The lowest comparison of this version's parts with the other's; a part this one lacks counts as lower.
    int compare(Version other, VersionComparator comparator) {
        // Starting from 0 means the result is never positive, and only parts present in the other
        // version are checked; e.g. an empty version compared against {b:"1"} gives -1.
        int result = 0;
        for (Map.Entry<String, String> part : other.parts.entrySet()) {
            String mine = parts.get(part.getKey());
            result = Math.min(result, mine == null ? -1 : comparator.compare(mine, part.getValue()));
        }
        return result;
    }
}
