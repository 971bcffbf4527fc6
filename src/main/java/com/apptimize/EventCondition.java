package com.apptimize;

/**
 * A condition node of the parsed config tree on an event.
 */
class EventCondition {
}
