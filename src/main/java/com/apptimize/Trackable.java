/*
 * Implemented by each node of a tracked view tree, which serialises itself, gathers its
 * descendants, exposes its change set and locator path, and collects its changes.
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/** A node of the tracked-view tree. */
interface Trackable {
    JSONObject toJson() throws JSONException;

    void collectNodes(Set<Trackable> nodes);

    ChangeSet getResult();

    List<Variant> getLocators();

    void collectChanges(boolean forceTearDown, Set<Trackable> validSet);
}
