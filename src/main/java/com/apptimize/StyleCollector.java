/*
 * Visitor that gathers styles into the list it was given. BuildFlags nodes add theirs through
 * addStyles, each ViewCondition contributes its single style, and both visits return true.
 */
package com.apptimize;

import java.util.List;

class StyleCollector extends DefaultVisitor
{
    final List styles;
    final ResponseParser parser;
    
    StyleCollector(final ResponseParser parser, final List styles) {
        super();
        this.parser = parser;
        this.styles = styles;
    }
    
    @Override
    public boolean visit(final BuildFlags buildFlags) {
        buildFlags.addStyles(this.styles);
        return true;
    }
    
    @Override
    public boolean visit(final ViewCondition viewCondition) {
        this.styles.add(viewCondition.getStyle());
        return true;
    }
}
