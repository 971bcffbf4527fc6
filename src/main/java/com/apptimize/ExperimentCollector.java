/*
 * Gathers the experiments of a parsed tree, in visiting order, into a list the caller owns. The
 * list is raw-typed and is added to in place.
 */
package com.apptimize;

import java.util.List;

// Collects every visited Experiment into the given list.
class ExperimentCollector extends DefaultVisitor {

    final List variants;  // Accumulator.
    final ResponseParser parser;

    ExperimentCollector(final ResponseParser parser, final List variants) {
        this.parser = parser;
        this.variants = variants;
    }

    @Override
    public boolean visit(final Experiment experiment) {
        variants.add(experiment);
        return true;
    }
}
