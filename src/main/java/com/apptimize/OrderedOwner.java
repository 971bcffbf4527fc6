package com.apptimize;

/**
 * The owner of an OrderedSet.
 */
class OrderedOwner {
}
