package com.apptimize;

/**
 * A condition node of the parsed config tree on custom targeting.
 */
class CustomCondition {
}
