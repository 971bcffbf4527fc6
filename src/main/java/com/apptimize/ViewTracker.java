/*
 * Tracks one Android view, held weakly, as a node in a tree of trackers, and applies to it the
 * changes that the parent node's result selects for it. onStop computes a ChangeSet by evaluating
 * the parent's current result against this view's locator, a key built from the view's class and
 * its index in the parent. When that result differs from the one last applied, the tracker stores
 * it, makes every child recompute from it, sends its rule events and schedules a layout task.
 * Value overrides are written back to the view under an applying flag, so verify ignores the
 * callbacks those writes cause. The tracker also turns its view and subtree into JSON, and
 * scheduleValue may only run on the main thread.
 */
package com.apptimize;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Children are trackers for child views, created through the factory, and results flow downward:
 * each child evaluates against this tracker's currentResult.
 */
public class ViewTracker implements CallVerifier
{
    /**
     * Every method that needs the view checks for null first and returns an empty or default
     * result once it has been collected.
     */
    private final WeakReference<View> viewRef;              // view we are tracking
    /**
     * getResult and getLocators are called on it without a null check, so it must be set before
     * onStop or getLocators runs.
     */
    private Trackable parentNode;                           // parent tracker node for view within view group
    private Integer index;                                  // index of this tracker within parent view group
    /**
     * Starts null, so the hash check in applyResult cannot match until a result has been applied
     * once.
     */
    private Integer lastHash;                               // hashcode of previously applied changes
    /**
     * Also makes collectChanges return early unless it is forced.
     */
    private boolean frozen = false;                         // if true, the parent and index are no longer updated
    private final ViewTrackerFactory factory;
    final ViewHandlerRegistry handlerRegistry;
    private final EventSink eventSink;
    private final MainThreadExecutor scheduler;
    /**
     * Replaced as a whole by onStart and onDestroy; onStop propagation, collectNodes, toJson and
     * collectChanges all walk this list.
     */
    private List<CallVerifier> children;
    /**
     * Replaced with the actions of each newly applied result; onInit and onFinish filter it by
     * type.
     */
    private List<ActionEntry> actions = new ArrayList<>();
    ChangeSet currentResult;
    /**
     * Binding-to-value map that applyValues writes to the view, that populateValues reports in
     * JSON and that scheduleValue requires before it posts anything; it is also handed to every
     * ViewContext.
     */
    Map<ValueBinding<?, ?, ?>, Object> valueOverrides;
    /**
     * True while applyValues writes to the view, so verify ignores the calls those writes trigger.
     */
    boolean applying = false;
    /**
     * Bindings whose verify call is in progress, guarding against re-entry for the same binding.
     */
    private Set<ValueBinding<?, ?, ?>> pendingProperties = new HashSet<>();
    static final String TAG;

    /**
     * currentResult starts empty, so a first computed result that is also empty is skipped by
     * applyResult.
     */
    public ViewTracker(View view, Trackable parent, Integer index, ViewTrackerFactory factory)
    {
        viewRef = new WeakReference<>(view);
        parentNode = parent;
        this.index = index;
        valueOverrides = new HashMap<>();

        this.factory = factory;
        handlerRegistry = factory.getHandlerRegistry();
        scheduler = factory.getExecutor();
        eventSink = factory.getEventSink();

        children = new ArrayList<>();
        currentResult = ChangeSet.empty();
    }

    @Override
    public void onStart()
    {
        // Applying the current result first uses the old child list; the rebuilt children do not
        // get onStop from this call.
        onStop();
        children = collectChildren();
    }

    @Override
    public void attach(Trackable trackable, Integer index)
    {
        if (!frozen) {
            parentNode = trackable;
            this.index = index;
        }

        onStop();
    }

    @Override
    public void freeze()
    {
        frozen = true;
    }

    /**
     * Evaluates the parent's result against this view's locator, for example the class of the view
     * with index 2; a collected view yields an empty set.
     */
    private ChangeSet computeChanges()
    {
        final View view = viewRef.get();
        if (view == null) {
            return ChangeSet.empty();
        }

        final ViewContext context = new ViewContext(handlerRegistry, view, valueOverrides);
        return parentNode.getResult().evaluate(createLocator(view), context);
    }

    @Override
    public void onStop()
    {
        ChangeSet newResult = computeChanges();
        applyResult(newResult);
    }

    /**
     * Skips work when the result is unchanged; otherwise it swaps in the result, notifies children
     * and events, then records the hash.
     */
    private void applyResult(ChangeSet newResult)
    {
        // nothing to do when both the old and the new result are empty, or the changes are those applied last
        if (currentResult.isEmpty() && newResult.isEmpty() || newResult.getHash().equals(lastHash)) {
            return;
        }

        // Runs before currentResult is replaced, so the rule count it logs belongs to the previous
        // result.
        Analytics.logObject(strings[2] + index + strings[3] + currentResult.getRules().size(), viewRef.get());

        // apply tracker's onStop to our children
        currentResult = newResult;
        for (CallVerifier child : children) {
            child.onStop();
        }

        // dispatch the events of every rule in the result
        for (ExperimentRule entry : currentResult.getRules()) {
            Analytics.logField(strings[4], entry);
            eventSink.send(entry.getEvents());
        }

        // add listener
        actions = currentResult.getActions();
        registerListener();

        // Set last, so an exception above leaves the old hash and the same result is tried again
        // on the next call.
        lastHash = newResult.getHash();
    }

    @Override
    public JSONObject toJson() throws JSONException
    {
        return buildJson();
    }

    /**
     * Wrappers are made only for children that pass factory.isNotViewType, but i counts every
     * child, so indexes can have gaps: with children A, B, C and B filtered out, A gets 0 and C
     * gets 2.
     */
    protected List<CallVerifier> collectChildren()
    {
        List<CallVerifier> children = new ArrayList<>();
        final View view = viewRef.get();
        if (view == null) {
            return children;
        }

        // inspect child views
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0, len = viewGroup.getChildCount(); i < len; i++) {
                View child = viewGroup.getChildAt(i);
                if (factory.isNotViewType(child)) {
                    CallVerifier container = factory.getOrCreateWrapper(child, this, i);
                    children.add(container);
                }
            }
        }

        return children;
    }

    @Override
    public void onDestroy()
    {
        final List<CallVerifier> oldKids = children;
        children = collectChildren();

        Set<Trackable> current = new HashSet<>();
        collectNodes(current);

        for (CallVerifier child : oldKids) {
            child.collectChanges(false, current);
        }
    }

    @Override
    public void collectNodes(Set<Trackable> nodes)
    {
        for (CallVerifier child : children) {
            nodes.add(child);
            child.collectNodes(nodes);
        }
    }

    private JSONObject buildJson() throws JSONException
    {
        // Called before the view check, so it also runs when the view is gone and an empty object
        // is returned.
        scheduler.beforeRead();
        final View view = viewRef.get();
        if (view == null) {
            return new JSONObject();
        }

        JSONObject json = describeView(view);
        // Property descriptions come from the handler registry; populateValues then fills in the
        // value for each.
        JSONArray structureData = handlerRegistry.collectData(view);
        populateValues(view, structureData);

        // A view with no known properties is only logged, not treated as an error.
        if (structureData.length() == 0) {
            Logger.debug(TAG, strings[8] + view.getClass()
                    .getName());
        }

        // Recursion through each child's toJson builds the full subtree.
        JSONArray viewChildren = new JSONArray();
        for (Trackable child : children) {
            viewChildren.put(child.toJson());
        }

        json.put(strings[9], viewChildren);
        json.put(strings[10], structureData);

        return json;
    }

    /**
     * For each property it looks up the binding by the property's key and writes the effective
     * value under strings[12]: the override when one exists, otherwise the property's own
     * strings[13] field.
     */
    private void populateValues(View view, JSONArray structureData) throws JSONException
    {
        for (int i = 0; i < structureData.length(); i++) {
            JSONObject property = structureData.getJSONObject(i);
            String key = property.getString(strings[11]);
            ValueBinding<?, ?, ?> binding = handlerRegistry.findHandler(view, key);

            Object jsonValue;
            // containsKey rather than a null check on get, so an override whose value is null
            // still takes precedence.
            if (valueOverrides.containsKey(binding)) {
                jsonValue = valueOverrides.get(binding);
            } else {
                jsonValue = property.get(strings[13]);
            }

            property.put(strings[12], jsonValue);
        }
    }

    @Override
    public ChangeSet getResult()
    {
        return currentResult;
    }

    @Override
    public List<Variant> getLocators()
    {
        final View view = viewRef.get();
        if (view == null) {
            return new ArrayList<>();
        }

        List<Variant> locators = parentNode.getLocators();
        locators.add(createLocator(view));
        return locators;
    }

    /**
     * Locators come from a cache keyed by view class and index.
     */
    protected Variant createLocator(View view)
    {
        return ClassKeyedCache.getOrCreate(view.getClass(), strings[7], index);
    }

    private JSONObject describeView(View view) throws JSONException
    {
        // The offset is added to getLeft and getTop so the reported x and y include it, not just
        // the position within the parent.
        Point pos = ViewGeometry.getOffset(view);

        JSONObject result = new JSONObject();
        result.put(strings[19], view.getLeft() + pos.x);
        result.put(strings[23], view.getClass()
                .getName());
        // The joined locator path identifies this view from the root.
        result.put(strings[20], Variant.join(getLocators()));
        result.put(strings[22], getViewTags(view));
        result.put(strings[21], createViewInfo(view));
        result.put(strings[16], view.getWidth());
        result.put(strings[15], view.getTop() + pos.y);
        result.put(strings[18], view.getHeight());
        result.put(strings[17], ViewGeometry.getVisibility(view));

        // The clip flag is only reported for view groups.
        if (view instanceof ViewGroup) {
            result.put(strings[14], ViewClipChecker.isClipChildren((ViewGroup) view));
        }
        return result;
    }

    private JSONObject createViewInfo(final View view)
    {
        return new ViewDetailsJson(this, view);
    }

    /**
     * Adds one tag when the view is clickable and none otherwise; subclasses may override this.
     */
    protected JSONArray getViewTags(View view)
    {
        JSONArray result = new JSONArray();
        if (view.isClickable()) {
            result.put(strings[0]);
        }

        return result;
    }

    @Override
    public void collectChanges(boolean forceTearDown, Set<Trackable> validSet)
    {
        if (frozen && !forceTearDown) {
            // a frozen tracker is left alone unless forced
            return;
        }

        // Only trackers outside the valid set have clearValues called; their children are still
        // visited either way.
        if (!validSet.contains(this)) {
            clearValues();
        }

        for (Trackable child : children) {
            child.collectChanges(false, validSet);
        }
    }

    /**
     * With an empty filter no binding is skipped, so every override is checked against the view.
     */
    private void clearValues()
    {
        applyValues(Collections.emptySet());
    }

    /**
     * For each override not in filtered, it reads the view's current value and writes the override
     * only when the two differ or the read fails.
     */
    private void applyValues(Collection<ValueBinding> filtered)
    {
        // enumerate values for View and apply as necessary
        scheduler.beforeWrite();
        final View view = viewRef.get();
        if (view == null) {
            return;
        }

        // The old flag is saved and restored in finally, so a nested call does not clear it early.
        boolean oldValue = applying;
        this.applying = true;

        try {

            if (!valueOverrides.isEmpty()) {
                for (Map.Entry<ValueBinding<?, ?, ?>, Object> pair : valueOverrides.entrySet()) {
                    ValueBinding binding = pair.getKey();
                    if (filtered.contains(binding)) {
                        continue;
                    }

                    // Defaults to true so that a failed read still leads to a write.
                    boolean resetNeeded = true;
                    try {
                        Object existing = binding.getValue(view);
                        if (JsonUtils.valuesEqual(existing, pair.getValue())) {
                            resetNeeded = false;
                        }
                    }
                    catch (TrackingException e) {
                        Logger.warn(TAG, strings[5] + binding.getName(), e);
                    }
                    catch (JSONException e) {
                        Logger.warn(TAG, strings[6] + binding.getName(), e);
                    }

                    if (resetNeeded) {
                        binding.setValue(view, pair.getValue());
                    }
                }
            }
        } finally {
            applying = oldValue;
        }
    }

    /**
     * Throws off the main thread; posts an ApplyValueTask only for bindings that have an override
     * and a live view.
     */
    private void scheduleValue(ValueBinding binding)
    {
        if (!AppInfoHelper.isMainThread()) {
            throw new IllegalStateException(strings[25]);
        }

        if (!valueOverrides.containsKey(binding)) {
            return;
        }

        final View view = viewRef.get();
        if (view == null) {
            return;
        }

        scheduler.post(new ApplyValueTask(this, binding, view));
    }

    private void registerListener()
    {
        final View view = viewRef.get();
        if (view == null) {
            return;
        }

        // The LayoutChangeTask is tied to this view's layout pass rather than run at once.
        scheduler.postOnLayout(view, new LayoutChangeTask(this, view));
    }

    @Override
    public void verify(ValueBinding binding, Method method)
    {
        if (applying || pendingProperties.contains(binding)) {
            return;
        }

        try {
            pendingProperties.add(binding);

            if (Config.checkCallStacks) {
                CallStackChecker.checkCallStack(binding, method);
            }

            scheduleValue(binding);
            onStop();
        }
        finally {
            pendingProperties.remove(binding);
        }

    }

    protected WeakReference<View> getViewRef()
    {
        return viewRef;
    }

    @Override
    public void onInit()
    {
        for (ActionEntry action : actions) {
            if (action.getType().equals(strings[1])) {
                eventSink.send(action.getEvents());
            }
        }
    }

    @Override
    public void onFinish()
    {
        for (ActionEntry action : actions) {
            if (action.getType().equals(strings[24])) {
                eventSink.send(action.getEvents());
            }
        }
    }

    /**
     * Filled once by the static block below and indexed by constant positions throughout the
     * class.
     */
    static final String[] strings;

    static {
        // decode the XOR-masked string table
        String[] result = new String[26];
        int index = 0;
        // mask works as a state counter: -1 takes the default branch on the first pass, and each
        // case stores one entry and moves to the next state.
        int mask = -1;
        String current = "";

        while (true) {
            int c = mask;
            char[] data = current.toCharArray();
            for (int i = 0, len = data.length; i < len; i++) {
                // The key character cycles through five values, chosen by position modulo 5.
                int mod = i % 5;
                int xor;
                if (mod == 0) {
                    xor = 'w';
                }
                else if (mod == 1) {
                    xor = 'A';
                }
                else if (mod == 2) {
                    xor = 'F';
                }
                else if (mod == 3) {
                    xor = 'r';
                }
                else {
                    xor = 'L';
                }
                data[i] = (char) (data[i] ^ xor);
            }
            current = new String(data).intern();

            // Tracing the indexes: default fills slot 0, cases 0 to 23 fill slots 1 to 24, and
            // case 24 fills slot 25, which is all 26 slots.
            switch (c) {
                case 0:
                    result[index] = current;
                    mask = 1;
                    index++;
                    current = "";
                    continue;
                case 1:
                    result[index] = current;
                    mask = 2;
                    index++;
                    current = "";
                    continue;
                case 2:
                    result[index] = current;
                    mask = 3;
                    index++;
                    current = "";
                    continue;
                case 3:
                    result[index] = current;
                    mask = 4;
                    index++;
                    current = "";
                    continue;
                case 4:
                    result[index] = current;
                    mask = 5;
                    index++;
                    current = "";
                    continue;
                case 5:
                    result[index] = current;
                    mask = 6;
                    index++;
                    current = "";
                    continue;
                case 6:
                    result[index] = current;
                    mask = 7;
                    index++;
                    current = "";
                    continue;
                case 7:
                    result[index] = current;
                    mask = 8;
                    index++;
                    current = "";
                    continue;
                case 8:
                    result[index] = current;
                    mask = 9;
                    index++;
                    current = "";
                    continue;
                case 9:
                    result[index] = current;
                    mask = 10;
                    index++;
                    current = "";
                    continue;
                case 10:
                    result[index] = current;
                    mask = 11;
                    index++;
                    current = "";
                    continue;
                case 11:
                    result[index] = current;
                    mask = 12;
                    index++;
                    current = "";
                    continue;
                case 12:
                    result[index] = current;
                    mask = 13;
                    index++;
                    current = "";
                    continue;
                case 13:
                    result[index] = current;
                    mask = 14;
                    index++;
                    current = "";
                    continue;
                case 14:
                    result[index] = current;
                    mask = 15;
                    index++;
                    current = "";
                    continue;
                case 15:
                    result[index] = current;
                    mask = 16;
                    index++;
                    current = "";
                    continue;
                case 16:
                    result[index] = current;
                    mask = 17;
                    index++;
                    current = "";
                    continue;
                case 17:
                    result[index] = current;
                    mask = 18;
                    index++;
                    current = "";
                    continue;
                case 18:
                    result[index] = current;
                    mask = 19;
                    index++;
                    current = "";
                    continue;
                case 19:
                    result[index] = current;
                    mask = 20;
                    index++;
                    current = "";
                    continue;
                case 20:
                    result[index] = current;
                    mask = 21;
                    index++;
                    current = "";
                    continue;
                case 21:
                    result[index] = current;
                    mask = 22;
                    index++;
                    current = "";
                    continue;
                case 22:
                    result[index] = current;
                    mask = 23;
                    index++;
                    current = "";
                    continue;
                case 23:
                    result[index] = current;
                    mask = 24;
                    index++;
                    current = "";
                    continue;
                case 24:
                    // The last state stores its entry without advancing, and the break below
                    // leaves the while loop.
                    result[index] = current;
                    break;
                // Reached only on the first pass, because mask starts at -1.
                default:
                    result[index] = current;
                    mask = 0;
                    index++;
                    current = "";
                    continue;
            }
            break;
        }

        strings = result;
        // TAG is assigned after the table, within the same static initialization.
        TAG = ViewTracker.class.getSimpleName();
    }
}
