/*
 * Visitor contract with one boolean visit overload per condition kind; Java picks the overload
 * from the argument's static type.
 */
package com.apptimize;

public interface ConditionVisitor {
    boolean visit(ResponseParser base);
    boolean visit(EventCondition eventCondition);
    boolean visit(AttributeCondition attributeMatch);
    boolean visit(SegmentCondition segmentMatch);
    boolean visit(Experiment experiment);
    boolean visit(BuildFlags buildFlags);
    boolean visit(ViewCondition viewMatch);
    boolean visit(CustomCondition customCondition);
}
