package com.apptimize;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders rules by their match specificity values.
 */
class SpecificityComparator implements Comparator<ExperimentRule> {
    final Map matchSpecificities;
    final ChangeSet changeSet;

    SpecificityComparator(ChangeSet changeset, Map _pSpecs) {
        this.changeSet = changeset;
        this.matchSpecificities = _pSpecs;
    }

    @Override
    public int compare(ExperimentRule r2, ExperimentRule r3) {
        return (
                (Integer) this.matchSpecificities.get(r2)
        ).compareTo(
                (Integer) this.matchSpecificities.get(r3)
        );
    }
}
