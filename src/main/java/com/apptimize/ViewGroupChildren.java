/*
 * Lists the children of a supported ViewGroup as tracked wrappers. For each child it calls a
 * public method on the group by reflection, passing the child View; the Integer it returns becomes
 * the index under which the factory looks up or creates that child's wrapper. The group is held
 * through a WeakReference, so this tracker does not keep it alive, and once the group is collected
 * the child list is empty. The reflected Method is resolved on first use and cached for this
 * instance. A child whose lookup or invocation fails is logged and left out.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ViewGroupChildren extends ViewTracker {

    private static final String logTag = ViewGroupChildren.class.getSimpleName();

    /**
     * Resolved against the group's runtime class on the first child; it stays null until a lookup
     * succeeds, so a failed lookup is retried for the next child.
     */
    private Method childMethod = null;
    /**
     * Held weakly so that tracking does not extend the group's lifetime.
     */
    private final WeakReference<ViewGroup> groupRef;
    private final ViewTrackerFactory factory;

    static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };

    // Strings are stored XOR-masked with a five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 68;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public ViewGroupChildren(ViewGroup group, Trackable parent, Integer index,
            ViewTrackerFactory factory) {
        super(group, parent, index, factory);
        // The check runs after super has already been called, and an unsupported group aborts
        // construction with IllegalArgumentException.
        if (!ViewGroupSupport.isSupported(group)) {
            throw new IllegalArgumentException(strings[5]);
        }

        groupRef = new WeakReference<ViewGroup>(group);
        this.factory = factory;
    }

    @Override
    protected List<CallVerifier> collectChildren() {
        int instanceCount = ViewTrackerFactory.instanceCount;
        List<CallVerifier> children = new ArrayList<CallVerifier>();
        ViewGroup group = groupRef.get();
        if (group == null) {
            // A group that has already been collected yields an empty list, never null.
            return children;
        }

        int num = group.getChildCount();
        for (int i = 0; i < num; i++) {
            View view = group.getChildAt(i);

            if (!factory.isNotViewType(view)) {
                if (instanceCount == 0) {
                    continue;
                }
            }

            try {
                if (childMethod == null) {
                    try {
                        // getMethod finds only public methods, including inherited ones, so the
                        // name must be public on the group's class or on one of its superclasses.
                        childMethod = group.getClass().getMethod(strings[3], View.class);
                    } catch (NoSuchMethodException e) {
                        // If the fallback name is also missing, its NoSuchMethodException reaches
                        // the outer catch; the child is logged at debug level and skipped.
                        childMethod = group.getClass().getMethod(strings[4], View.class);
                    }
                }
                // The invoked method must return an Integer; that value, not the loop counter i,
                // is the index given to the factory.
                int index = (Integer) childMethod.invoke(group, view);
                children.add(factory.getOrCreateCompoundWrapper(view, this, index));
            } catch (NoSuchMethodException e) {
                Logger.debug(logTag, strings[0]);
            } catch (IllegalAccessException e) {
                Logger.warn(logTag, strings[1], e);
            } catch (InvocationTargetException e) {
                // InvocationTargetException wraps an exception thrown inside the invoked method;
                // it is logged as a warning and only this child is skipped.
                Logger.warn(logTag, strings[2], e);
            }

            if (instanceCount != 0)
                break;
        }

        return children;
    }
}
