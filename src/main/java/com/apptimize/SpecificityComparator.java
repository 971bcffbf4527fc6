/*
 * Orders experiment rules ascending by the Integer each maps to in the supplied map; the change
 * set is stored but not read.
 */
package com.apptimize;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders rules by their match specificity values.
 */
class SpecificityComparator implements Comparator<ExperimentRule> {
    final Map matchSpecificities;
    final ChangeSet changeSet;

    SpecificityComparator(ChangeSet changeset, Map matchSpecificities) {
        this.changeSet = changeset;
        this.matchSpecificities = matchSpecificities;
    }

    @Override
    public int compare(ExperimentRule first, ExperimentRule second) {
        // Both rules need an entry, or compareTo meets null and throws NullPointerException; e.g.
        // 2 against 5 gives a negative result, so the rule mapped to 2 sorts first.
        return (
                (Integer) this.matchSpecificities.get(first)
        ).compareTo(
                (Integer) this.matchSpecificities.get(second)
        );
    }
}
