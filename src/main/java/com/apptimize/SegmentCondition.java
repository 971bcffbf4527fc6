package com.apptimize;

/**
 * A condition node of the parsed config tree on segment membership.
 */
class SegmentCondition {
}
