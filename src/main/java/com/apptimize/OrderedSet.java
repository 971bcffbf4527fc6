/*
 * A TreeSet, using natural ordering from its no-argument constructor, that keeps a reference to
 * the OrderedOwner it was made for.
 */
package com.apptimize;

import java.util.TreeSet;

class OrderedSet extends TreeSet {
    final OrderedOwner owner;

    OrderedSet(OrderedOwner owner) {
        this.owner = owner;
    }
}
