/*
 * Connects lifecycle, event and configuration sources to three caches of view wrappers and variant
 * matchers: one keyed by activity, one by bound ValueWrapper and one by other objects such as list
 * items. The constructor builds these caches, the handler registry and the tracker factory,
 * attaches its listeners, and queues a refresh when the config store already holds state. The
 * getOrCreate and get…Matchers methods assert that they run on the main thread, while the track,
 * pause and remove entry points post task objects to the dispatcher. Matcher lists are handed to
 * ConfigManager's activate and deactivate as objects show and hide, and settings is the ChangeSet
 * given to every new wrapper.
 */
package com.apptimize;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps view wrappers and matched variants for activities, bound values and
 * list items, and hands the work on them to the main-thread executor.
 */
public class ViewManager {
    static final String logTag = ViewManager.class.getSimpleName();
    private final EventSink eventSink;
    private EventObserver eventObserver;
    final ConfigManager configManager;
    private ViewHandlerRegistry handlerRegistry;
    ScreenManager screenManager;
    final DataSession dataSession;
    final MainThreadExecutor dispatcher;
    private final TargetCache<Activity> activityCache;
    final TargetCache<Object> objectCache;
    TargetCache<ValueWrapper> viewCache;
    /**
     * Weak keys let an entry disappear once its tracked object is no longer strongly reachable;
     * each value is the result of isActivityAllowed at the time it was recorded.
     */
    final Map<Object, Boolean> wasVisibleStateBeforeLeave;
    final ViewTrackerFactory viewTracker;

    /**
     * Shared by every wrapper created here and reapplied in attachLayoutListeners; applyBindings
     * reads its id before applying experiments.
     */
    ChangeSet settings;

    /**
     * When true, isActivityAllowed also requires the activity to have window focus.
     */
    final boolean limitToVisibleActivities;

    public static int state;

    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };

    // Strings are stored XOR-masked with a five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 76;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    private static void registerHooks(ViewHandlerRegistry hooks, ScreenManager screenManager) {
        // Resources is fetched once and shared by the tag and resource mappings registered below.
        final Resources resources = screenManager.getResources();
        Tags.register(hooks, resources);
        ResourceMappings.register(hooks, resources, screenManager);
        ViewMappings.register(hooks);
        ScrollPropertyMappings.register(hooks);
        TextViewMappings.register(hooks);
        ImageViewMappings.register(hooks);
        AutoCompletePropertyMappings.register(hooks);
        ListViewMappings.register(hooks);
        ButtonMappings.register(hooks);
        ProgressBarMappings.register(hooks);
        LayoutMappings.register(hooks);
        DrawableBinder.register(hooks, screenManager);
    }

    /**
     * Constructs a ViewManager, registers the view handlers and binds its
     * listeners to the lifecycle, event and config sources.
     *
     * @param mainThreadExecutor A dispatcher for implementing binding
     *                           operations
     * @param limitToVisible     whether only visible activities are described
     */
    public ViewManager(ClassLoader classLoader, EventReceiver lifecycleManager,
                       EventSender sender, SessionController appConfig, ConfigManager experimentStore,
                       MainThreadExecutor mainThreadExecutor, ScreenManager screenManager,
                       boolean limitToVisible) {
        int state = ViewManager.state;
        activityCache = new TargetCache<>(true);
        objectCache = new TargetCache<>(true);
        viewCache = new TargetCache<>(false);
        wasVisibleStateBeforeLeave = new WeakHashMap<>();
        settings = ChangeSet.create();

        this.dispatcher = mainThreadExecutor;

        this.screenManager = screenManager;

        this.configManager = experimentStore;

        eventObserver = new EventObserver(
                mainThreadExecutor, appConfig);
        // Events seen by the observer are routed back into this manager.
        eventObserver.addListener(new ViewEventForwarder(this));

        handlerRegistry = new ViewHandlerRegistry();
        eventSink = new EventSink(this);

        viewTracker = new ViewTrackerFactory(classLoader, handlerRegistry, mainThreadExecutor,
                eventSink, appConfig);
        this.limitToVisibleActivities = limitToVisible;

        // The registry and the factory refer to each other: the factory received the registry
        // above, and here the registry receives the factory, before any mapping handlers are
        // registered.
        handlerRegistry.setViewTracker(viewTracker);
        registerHooks(handlerRegistry, screenManager);

        dataSession = new DataSession(this, sender,
                appConfig.getStore(), mainThreadExecutor);

        // A null lifecycle manager or sender is accepted; the matching observer or listener is
        // then simply not attached.
        if (lifecycleManager != null) {
            lifecycleManager.addObserver(new ActivityViewObserver(this));
        }

        if (sender != null) {
            sender.setListener(new EventSenderListener(this));
        }

        screenManager.setDataSession(dataSession);

        if (experimentStore.getState() != null) {
            // The refresh queued here is not a full refresh and is posted only when the store
            // already has state at construction time.
            postRefresh(false);
        }

        experimentStore.addListener(new ConfigChangeListener(this));

        // The lifecycle listener and the view-filter listener are attached only when
        // ReflectionState reports that it is available.
        if (ReflectionState.isAvailable()) {
            if (lifecycleManager != null) {
                lifecycleManager.addListener(new LifecycleListener(this, null));
            }
            viewTracker.getViewFilter().addListener(new ViewFilterListener(this));
        }
        if (state != 0) {
            StateFlag.value = !StateFlag.value;
        }
    }

    private void postRefresh(final boolean fullRefresh) {
        // The constructor passes false and refresh() passes true; both go through the dispatcher
        // rather than running inline.
        dispatcher.execute(new RefreshTask(this, fullRefresh));
    }

    /**
     * Describes current activity views as a JSONArray.
     *
     * @param activity The activity whose child view descriptions we have been
     *                 asked for.
     */
    public JSONArray describeActivityViews(Activity activity) {
        int state = ViewManager.state;
        dispatcher.setActivity(activity);
        dispatcher.assertOnMainThread();
        JSONArray output = new JSONArray();
        // When limited to visible activities and the activity lacks window focus, the array is
        // empty; otherwise the activity's own description comes first, followed by bound-value
        // wrappers, and object wrappers are not included.
        if (isActivityAllowed(activity)) {
            {
                ViewWrapper wrapper = getOrCreateActivityView(activity);
                output.put(wrapper.describe());
            }
            for (ViewWrapper view : viewCache.getWrappers()) {
                output.put(view.describe());
                if (state != 0) {
                    break;
                }
            }
        }
        return output;
    }

    /**
     * Creates the wrapper lazily and caches it, so repeated calls for the same activity return the
     * same instance.
     */
    final ViewWrapper getOrCreateActivityView(Activity activity) {
        dispatcher.setActivity(activity);
        dispatcher.assertOnMainThread();
        ViewWrapper viewWrapper = activityCache.getWrapper(activity);
        if (viewWrapper == null) {
            viewWrapper = ViewWrapper.create(activity, settings, viewTracker);
            activityCache.putWrapper(activity, viewWrapper);
        }
        return viewWrapper;
    }

    /**
     * activity and boundTo matter only on first creation; later calls with the same ValueWrapper
     * return the cached wrapper and ignore them.
     */
    ViewWrapper getOrCreateBindingView(Activity activity, ValueWrapper wrapper, View boundTo) {
        dispatcher.assertOnMainThread();
        ViewWrapper viewWrapper = viewCache.getWrapper(wrapper);
        if (viewWrapper == null) {
            viewWrapper = ViewWrapper.create(wrapper, activity, boundTo, settings, viewTracker);
            viewCache.putWrapper(wrapper, viewWrapper);
        }
        return viewWrapper;
    }


    /**
     * listView and index are used only when the wrapper is first created, so a later call with a
     * different index still returns the original wrapper.
     */
    ViewWrapper getOrCreateObjectView(Object object, View listView, Integer index) {
        dispatcher.assertOnMainThread();
        ViewWrapper viewWrapper = objectCache.getWrapper(object);
        if (viewWrapper == null) {
            viewWrapper = ViewWrapper.create(object, listView, index, settings, viewTracker);
            objectCache.putWrapper(object, viewWrapper);
        }
        return viewWrapper;
    }


    /**
     * The result is itself the cached matcher list, so later calls for the same activity return
     * that same object.
     */
    List<Variant> getActivityMatchers(Activity activity) {
        dispatcher.setActivity(activity);
        dispatcher.assertOnMainThread();
        List<Variant> cachedVariant = activityCache.getMatchers(activity);
        if (cachedVariant != null) {
            return cachedVariant;
        }

        // create
        Variant variant = VariantFactory.create(strings[3], activity.getClass(),
                null);
        ActivityMatchers matcher = new ActivityMatchers(this, variant);

        activityCache.putMatchers(activity, matcher);
        return matcher;
    }

    /**
     * Requires wrapper.getValue() to be non-null on first creation, because the variant is keyed
     * by the bound value's class together with the activity's class.
     */
    List<Variant> getBindingMatchers(Activity currentActivity,
                                             ValueWrapper wrapper) {
        dispatcher.assertOnMainThread();

        List<Variant> cachedVariant = viewCache.getMatchers(wrapper);
        if (cachedVariant != null) {
            return cachedVariant;
        }

        // create
        Variant variant = VariantFactory.create(strings[4], wrapper.getValue().getClass(),
                currentActivity.getClass());

        BindingMatchers matcher = new BindingMatchers(this, variant);

        viewCache.putMatchers(wrapper, matcher);
        return matcher;
    }

    /**
     * As with the object wrapper, index affects only the first variant created for an object.
     */
    List<Variant> getObjectMatchers(Object object, Integer index) {
        dispatcher.assertOnMainThread();

        List<Variant> cachedVariant = objectCache.getMatchers(object);
        if (cachedVariant != null) {
            return cachedVariant;
        }

        // create
        Variant variant = VariantFactory.create(strings[5], object.getClass(),
                null, index);
        ObjectMatchers matcher = new ObjectMatchers(this, variant);

        objectCache.putMatchers(object, matcher);
        return matcher;
    }

    /**
     * Returns a list of objects with bound variables.
     *
     * @return a list of objects with bound variables
     */
    public List<Object> getBoundObjects() {
        int state = ViewManager.state;
        List<Object> boundObjects = new ArrayList<Object>();
        // Each cache key is unwrapped to the value it holds.
        for (ValueWrapper t : viewCache.getKeys()) {
            boundObjects.add(t.getValue());
            if (state != 0) {
                break;
            }
        }
        return boundObjects;
    }

    /**
     * Lists activity wrappers first, then binding wrappers, then object wrappers; unlike the
     * getters above, it does not check the thread.
     */
    final List<ViewWrapper> getAllViews() {
        List<ViewWrapper> allViews = new ArrayList<>();
        allViews.addAll(activityCache.getWrappers());
        allViews.addAll(viewCache.getWrappers());
        allViews.addAll(objectCache.getWrappers());
        return allViews;
    }


    /**
     * Does a full refresh.
     */
    final void refresh() {
        // Pending work is cleared first, so the full refresh is queued after the clear rather than
        // being discarded with it.
        dispatcher.clearPending();
        postRefresh(true);
    }

    final void notifyStarted() {
        dispatcher.post(new StartTask(this));
    }


    /**
     * @param triggerActivity the activity the result was received for.
     * @param routingResult   the result holding the experiments to apply.
     */
    void applyBindings(Activity triggerActivity,
                               JSONObject routingResult) {
        dispatcher.setActivity(triggerActivity);
        dispatcher.assertOnMainThread();

        // optString returns an empty string when the key is absent, so start runs even without
        // that value.
        dataSession.start(
                routingResult.optString(strings[2]));

        try {
            List<ExperimentGroup> experiments = ExperimentGroup
                    .fromJsonArray(routingResult.getJSONArray(strings[0]));

            final Integer lastID = settings.getId();
            screenManager.applyExperiments(experiments, new ApplyExperimentsCallback(this, lastID, experiments));
        } catch (JSONException e) {
            Logger.error(logTag, strings[1], e);
        }
        dataSession.flush();
    }

    void applyConfig(JSONObject config) {
        dataSession.setConfig(config);
    }

    /**
     * Starts layout and scroll listeners on this view and applies the current
     * settings to its wrapper.
     */
    void attachLayoutListeners(final ViewWrapper viewWrapper, View boundTo) {
        dispatcher.assertOnMainThread();
        ViewTreeObserver observer = boundTo.getViewTreeObserver();
        if (observer != null) {
            ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new LayoutChangeListener(this);
            observer.addOnGlobalLayoutListener(globalLayoutListener);

            ViewTreeObserver.OnScrollChangedListener scrollListener = new ScrollListener(this);
            observer.addOnScrollChangedListener(scrollListener);
        }

        // A null wrapper is allowed: the listeners are still attached and the data is still
        // flushed.
        if (viewWrapper != null) {
            viewWrapper.applySettings(settings);
        }

        dataSession.flush();
    }

    final void flushUpdates() {
        dataSession.flush();
    }

    final void onActivityPaused(Activity activity) {
        // The dispatcher learns of the pause immediately, while the rest of the pause handling is
        // posted as a task.
        dispatcher.onActivityPaused(activity);
        dispatcher.post(new PauseTask(this));
    }

    final void releaseActivity(Activity activity) {
        // Only matchers already created for this activity are deactivated; the cache entries
        // themselves are left in place.
        List<Variant> matchers = activityCache.getMatchers(activity);
        if (matchers != null) {
            configManager.deactivate(matchers);
        }
    }

    final void onActivityDestroyed(Activity activity) {
        dispatcher.onActivityDestroyed(activity);
    }

    /**
     * Records whether the activity hosting the object is allowed.
     *
     * @param view     the tracked object
     * @param activity the activity hosting it
     */
    void recordVisibility(Object view, Activity activity) {
        // Records false when visibility is limited and the activity has no window focus.
        wasVisibleStateBeforeLeave.put(view, isActivityAllowed(activity));
    }

    /**
     * Activates the variants matched for the object.
     *
     * @param view the view being shown
     */
    void showObject(Object view) {
        // An object that was never matched has no cached list, so nothing is activated.
        List<Variant> matchers = objectCache.getMatchers(view);
        if (matchers != null) {
            configManager.activate(matchers);
        }
    }

    /**
     * Track a view's appearance.
     *
     * @param view the view being shown
     */
    final void trackObjectView(final Object view, final View listView, final Integer index) {
        dispatcher.post(new TrackObjectTask(this, view, listView, index));
    }

    /**
     * @param view the view being hidden
     */
    void hideObject(Object view) {
        List<Variant> matchers = objectCache.getMatchers(view);
        if (matchers != null) {
            configManager.deactivate(matchers);
        }
    }

    void trackBindingView(final ValueWrapper boundVariable, final View boundTo) {
        dispatcher.post(new TrackBindingTask(this, boundVariable, boundTo));
    }

    void removeBinding(ValueWrapper boundVariable) {
        // update the manager
        List<Variant> variants = viewCache.getMatchers(boundVariable);
        if (variants != null) {
            configManager.deactivate(variants);
        }

        dispatcher.post(new RemoveBindingTask(this, boundVariable));
    }


    final boolean isActivityAllowed(Activity activity) {
        // Without the limit every activity is allowed; with it, an activity is allowed only if
        // AppInfoHelper reports window focus.
        return !limitToVisibleActivities || AppInfoHelper.hasWindowFocus(activity);
    }

}
