/*
 * Creates the wrapper chain for one root view through the factory, passing itself as the root
 * wrapper's trackable so that nodes below can reach the change set through getResult. All three
 * factories build from a view: the activity's decor view, the view a value is bound to, or the
 * list view. Serialisation, node collection and change collection are delegated to the root
 * wrapper.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Root of a tracked view tree (an activity's window, a bound value's view or a list object's view);
 * it holds the change set the tree is evaluated against.
 */
class ViewWrapper implements Trackable {
    private final CallVerifier root;
    private ChangeSet settings;

    private ViewWrapper(View view, ChangeSet settings, ViewTrackerFactory viewTracker) {
        this.settings = settings;
        // settings is assigned first, so the change set is already in place when the root wrapper
        // is created and started with this as its trackable.
        root = viewTracker.getOrCreateWrapper(view, this, null);
    }

    static ViewWrapper create(Activity activity, ChangeSet settings, ViewTrackerFactory viewTracker) {
        return new ViewWrapper(activity.getWindow().getDecorView(), settings, viewTracker);
    }

    static ViewWrapper create(ValueWrapper value, Activity activity, View boundTo, ChangeSet settings,
                              ViewTrackerFactory viewTracker) {
        return new ViewWrapper(boundTo, settings, viewTracker);
    }

    static ViewWrapper create(Object object, View listView, Integer index, ChangeSet settings,
                              ViewTrackerFactory viewTracker) {
        return new ViewWrapper(listView, settings, viewTracker);
    }

    JSONObject describe() {
        try {
            return toJson();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    void applySettings(ChangeSet settings) {
        this.settings = settings;
        root.onStop();
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return root.toJson();
    }

    @Override
    public void collectNodes(Set<Trackable> nodes) {
        nodes.add(root);
        root.collectNodes(nodes);
    }

    @Override
    public ChangeSet getResult() {
        return settings;
    }

    @Override
    public List<Variant> getLocators() {
        // A root has no locator segments; each call returns a new, mutable empty list.
        return new ArrayList<>();
    }

    @Override
    public void collectChanges(boolean forceTearDown, Set<Trackable> validSet) {
        root.collectChanges(forceTearDown, validSet);
    }
}
