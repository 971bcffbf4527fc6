/*
 * Visitor that appends each visited Experiment and EventCondition node itself to the shared raw
 * list it was given, returning true from both visits.
 */
package com.apptimize;

import java.util.List;

class VariantCollector extends DefaultVisitor
{
    final List variants;
    final ResponseParser parser;
    
    VariantCollector(final ResponseParser parser, final List variants) {
        super();
        this.parser = parser;
        this.variants = variants;
    }
    
    @Override
    public boolean visit(final Experiment experiment) {
        this.variants.add(experiment);
        return true;
    }
    
    @Override
    public boolean visit(final EventCondition eventCondition) {
        this.variants.add(eventCondition);
        return true;
    }
}
