/*
 * Under the object's lock, adds each fetched URI together with the URIs the caller already
 * processed; repeats collapse because the store is a set.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;

/**
 * Fetches content URIs and keeps the set of those fetched.
 */
class ContentFetcher {
    static final String TAG = ContentFetcher.class.getSimpleName();
    private final Set<String> fetched = new HashSet<String>();

    synchronized void onFetched(String uri, Set<String> alreadyProcessed) {
        fetched.add(uri);
        fetched.addAll(alreadyProcessed);
    }
}
