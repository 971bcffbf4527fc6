/*
 * Ties on name fall to the id: two threads both named worker, with ids 5 and 9, sort 5 first.
 */
package com.apptimize;

import java.util.Comparator;

/** Orders threads by name, then by id, so that distinct threads never compare equal. */
class ThreadComparator implements Comparator<Thread> {
    @Override
    public int compare(Thread a, Thread b) {
        int byName = a.getName().compareTo(b.getName());
        return byName != 0 ? byName : Long.compare(a.getId(), b.getId());
    }
}
