/*
 * Maps a key filter to the matching current key/value pairs.
 */
package com.apptimize;

import java.util.Map;

/** Gives the current key/value state that a filter selects, to stamp upload entries with. */
interface StateProvider {
    Map<String, Object> query(KeyFilter filter);
}
