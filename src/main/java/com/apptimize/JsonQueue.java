/*
 * A bounded FIFO buffer that keeps the newest items. takeAll empties it and returns the items
 * oldest first.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A bounded buffer of the latest items; the oldest is dropped when it is full.
 */
class JsonQueue<T> {
    private final int capacity;
    private final LinkedList<T> items = new LinkedList<T>();

    JsonQueue(int capacity) {
        this.capacity = capacity;
    }

    synchronized void add(T item) {
        // For example, with capacity 3 and a, b, c held, adding d leaves b, c, d.
        if (items.size() == capacity) {
            items.removeFirst();
        }
        items.add(item);
    }

    // Takes out all items
    synchronized List<T> takeAll() {
        List<T> all = new ArrayList<T>(items);
        items.clear();
        return all;
    }
}
