/*
 * Creates and caches one tracking wrapper per view, and holds the services those wrappers share:
 * the handler registry, the main-thread executor, the event sink and the adapter tracker.
 * getOrCreateWrapper chooses the wrapper kind from the view and registers it in a map with weak
 * view keys, so an entry disappears once its view is garbage-collected. A view that arrives again
 * is re-attached rather than wrapped twice. getOrCreateCompoundWrapper does the same for indexed
 * matchers. The map is read and written only through the synchronized register and findWrapper.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.Map;
import java.util.WeakHashMap;

public class ViewTrackerFactory {

    /**
     * Weak keys let views that are no longer referenced be collected; each value is the single
     * wrapper registered for that view.
     */
    private final Map<View, CallVerifier> viewWrappers;

    private final ViewHandlerRegistry handlerRegistry;
    private final MainThreadExecutor executor;
    private final EventSink eventSink;

    private final AdapterTracker adapterTracker;
    private final ContainerDetector containerDetector;
    private final ClickTracker clickTracker;
    private final TouchTracker touchTracker;
    private final SessionController config;
    private final ViewFilter viewFilter;
    /**
     * Incremented only while DebugFlags.enabled. getOrCreateWrapper reads it to decide whether the
     * early returns below are taken.
     */
    public static int instanceCount = 0;

    public ViewTrackerFactory(ClassLoader classLoader, ViewHandlerRegistry handlerRegistry, MainThreadExecutor executor, EventSink eventSink, SessionController config) {
        // The count is read before construction and written back incremented, so with debugging
        // off it keeps its current value.
        int count = instanceCount;
        viewWrappers = new WeakHashMap<>();
        this.handlerRegistry = handlerRegistry;
        this.executor = executor;
        this.eventSink = eventSink;

        adapterTracker = new AdapterTracker(this, config);
        containerDetector = new ContainerDetector(config);
        clickTracker = new ClickTracker(this);
        touchTracker = new TouchTracker(this);
        // ViewFilter's constructor reads the executor through getExecutor, so executor must be
        // assigned before this line.
        viewFilter = new ViewFilter(this, classLoader, config);

        this.config = config;
        if (DebugFlags.enabled) {
            count++;
            instanceCount = count;
        }
    }

    /**
     * Loads a class by a name from the string table and reports whether the view is not an
     * instance of it. If the class cannot be loaded, the failure is logged and the view counts as
     * not of that type.
     */
    public boolean isNotViewType(View view) {
        try {
            Class<?> viewType = Class.forName(stringTable[1]);
            return !viewType.isInstance(view);
        } catch (ClassNotFoundException e) {
            Logger.warn(tag, stringTable[0], e);
            return true;
        }
    }

    public CallVerifier getOrCreateWrapper(View view, Trackable trackable, Integer index) {
        int count = instanceCount;

        // Every call records the view's class first, even for a view that is already wrapped, so
        // filter listeners fire on the first sighting of a class.
        viewFilter.inspect(view);

        // A view with an existing wrapper skips all the kind checks below.
        CallVerifier wrapper = findWrapper(view);
        if (null == wrapper) {
            // The checks run in order: AdapterView, then container, then leaf. While instanceCount
            // is 0, the first match is registered, started and returned; with a nonzero count none
            // of these returns is taken and the view falls through to a ViewTracker.
            if (view instanceof AdapterView) {
                wrapper = new AdapterViewWrapper((AdapterView<?>)view, trackable, index, this);
                // The adapter tracker receives the new wrapper before the wrapper is registered
                // and started.
                adapterTracker.track((AdapterView<?>)view, (AdapterViewWrapper)wrapper);
                if (count == 0) {
                    register(view, wrapper);
                    wrapper.onStart();
                    return wrapper;
                }
            }

            if (ContainerDetector.isContainer(view)) {
                wrapper = new ViewGroupChildren((ViewGroup)view, trackable, index, this);
                if (count == 0) {
                    register(view, wrapper);
                    wrapper.onStart();
                    return wrapper;
                }
            }

            // ViewFilter.accepts passes only views that are not ViewGroups, so this branch gives
            // leaf views a PlainViewWrapper.
            if (ViewFilter.accepts(view)) {
                wrapper = new PlainViewWrapper(view, trackable, index, this);
                if (count == 0) {
                    register(view, wrapper);
                    wrapper.onStart();
                    return wrapper;
                }
            }

            // Reached by any view not returned above, such as a ViewGroup that is neither an
            // AdapterView nor a container.
            wrapper = new ViewTracker(view, trackable, index, this);
            register(view, wrapper);
            wrapper.onStart();
        } else {
            // The existing wrapper is attached to the new trackable and index instead of a second
            // wrapper being made.
            wrapper.attach(trackable, index);
        }
        return wrapper;
    }

    /**
     * Only an existing IndexedViewMatcher is reused: it is attached to the trackable without an
     * index and then given the new index. Any other wrapper registered for the view is replaced in
     * the map by a fresh matcher.
     */
    public CallVerifier getOrCreateCompoundWrapper(View view, Trackable trackable, Integer index) {
        CallVerifier wrapper = findWrapper(view);
        if (null != wrapper && wrapper instanceof IndexedViewMatcher) {
            wrapper.attach(trackable, null);
            ((IndexedViewMatcher) wrapper).setIndex(index);
        } else {
            // Making a compound matcher for a list or container is reported to the event tracker
            // before the matcher is built.
            if (view instanceof AdapterView || ContainerDetector.isContainer(view)) {
                config.getEventTracker().track(EventType.COMPOUND_CONTAINER);
            }
            wrapper = new IndexedViewMatcher(view, trackable, index, this);
            register(view, wrapper);
            wrapper.onStart();
        }

        return wrapper;
    }

    /**
     * Synchronized together with findWrapper because WeakHashMap is not thread-safe; registering
     * the same view again replaces its earlier wrapper.
     */
    public synchronized void register(View view, CallVerifier wrapper) {
        viewWrappers.put(view, wrapper);
    }

    public synchronized CallVerifier findWrapper(View view) {
        return viewWrappers.get(view);
    }

    public ViewHandlerRegistry getHandlerRegistry() {
        return handlerRegistry;
    }

    public MainThreadExecutor getExecutor() {
        return executor;
    }

    public EventSink getEventSink() {
        return eventSink;
    }

    public ViewFilter getViewFilter() {
        return viewFilter;
    }

    AdapterTracker getAdapterTracker() {
        return adapterTracker;
    }
    private static final String tag;
    static {
        // Fills the table that isNotViewType reads, index 1 as a class name and index 0 as a log
        // message, when the class is initialised.
        stringTable = new String[] { decode(""), decode("") };
        tag = ViewTrackerFactory.class.getSimpleName();
    }
    private static final String[] stringTable;

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String encoded) {
        // Position i uses the key for i mod 5, so indexes 0, 5 and 10 share a key. XOR is its own
        // inverse, so masking a string twice gives it back, and interning makes equal results one
        // shared instance.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 28;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
