package com.apptimize;

/**
 * A condition node of the parsed config tree on a user or custom attribute.
 */
class AttributeCondition {
}
