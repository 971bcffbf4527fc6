/*
 * Records every view class passed to inspect in a set. The first sighting of a class posts every
 * registered listener to the main-thread executor, and repeats post nothing. accepts is a
 * stateless test that passes only views that are not ViewGroups.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Notes the view classes seen, posting its listeners on each new one, and tells leaf views apart. */
class ViewFilter {
    private final Set<Class<?>> seen = new HashSet<>();
    private final List<ViewFilterListener> listeners = new ArrayList<>();
    private final MainThreadExecutor executor;

    ViewFilter(ViewTrackerFactory tracker, ClassLoader classLoader, SessionController config) {
        executor = tracker.getExecutor();
    }

    void inspect(View view) {
        // Set.add returns false for a class already present, so listeners added later are not run
        // for classes that were seen before they were added.
        if (seen.add(view.getClass())) {
            for (ViewFilterListener listener : listeners) {
                executor.post(listener);
            }
        }
    }

    static boolean accepts(View view) {
        return !(view instanceof ViewGroup);
    }

    void addListener(ViewFilterListener listener) {
        listeners.add(listener);
    }
}
