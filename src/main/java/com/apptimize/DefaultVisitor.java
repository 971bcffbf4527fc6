/*
 * Answers each of its visit overloads with true and takes no other action. This gives subclasses a
 * base where they override only the node types they handle, as TrackingVisitor does for Experiment
 * and BuildFlags.
 */
package com.apptimize;

public class DefaultVisitor implements ConditionVisitor {

    @Override
    public boolean visit(final ResponseParser parser) {
        return true;
    }

    @Override
    public boolean visit(final EventCondition event) {
        return true;
    }

    @Override
    public boolean visit(final AttributeCondition attribute) {
        return true;
    }

    @Override
    public boolean visit(final SegmentCondition segment) {
        return true;
    }

    @Override
    public boolean visit(final Experiment experiment) {
        return true;
    }

    @Override
    public boolean visit(final BuildFlags buildFlags) {
        return true;
    }

    @Override
    public boolean visit(final ViewCondition view) {
        return true;
    }

	@Override
	public boolean visit(CustomCondition custom) {
		return true;
	}

}
