/*
 * Keeps value bindings indexed by view class name and binding name, hooks their getter methods
 * through MethodHooks once a view tracker is set, and reads bound values from views as JSON.
 * Lookups and data collection start at a view's class and then walk its superclasses, so a binding
 * registered on a base class also applies to subclasses. setViewTracker has to run before
 * registerHandler or bindMethod, since without a tracker a getter is only warned about and never
 * hooked. The map is a plain HashMap with no locking here.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewHandlerRegistry {

    public static final String TAG = ViewHandlerRegistry.class.getSimpleName();

    private static final String[] messages = new String[]{decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")};

    /**
     * The outer key is the fully qualified name from Class.getName and the inner key is the
     * binding name; a second binding with the same class and name replaces the first.
     */
    private final Map<String, Map<String, ValueBinding<?, ?, ?>>> handlersByClass = new HashMap<String, Map<String, ValueBinding<?, ?, ?>>>();
    private ViewTrackerFactory viewTracker;

    /**
     * Only warns, and registration still goes ahead, when the value type is a Drawable or
     * WrappedDrawable and BindingRules does not permit drawables for that binding name.
     */
    private static void validateHandler(ValueBinding<?, ?, ?> handler) {
        Class rawValueType = handler.getValueType().getRawClass();
        if ((Drawable.class.isAssignableFrom(rawValueType) || WrappedDrawable.class.isAssignableFrom(rawValueType)) && !BindingRules.allowsDrawable(handler.getName())) {
            Logger.warn(TAG, messages[3] + handler.getName() + messages[4]);
        }
    }

    public ValueBinding addHandler(ValueBinding<?,?,?> handler) {
        int flowCounter = RuntimeFlags.flowCounter;
        String className = handler.getTarget().getViewClass().getName();
        validateHandler(handler);
        // The inner map is created with the first binding for a class.
        if (!handlersByClass.containsKey(className)) {
            handlersByClass.put(className, new HashMap<String, ValueBinding<?,?,?>>());
        }
        handlersByClass.get(className).put(handler.getName(), handler);
        if (DebugFlags.enabled) {
            flowCounter++;
            RuntimeFlags.flowCounter = flowCounter;
        }

        return handler;

    }

    /**
     * A null method logs an error and stops. Without a tracker the getter is neither hooked nor
     * stored on the binding and a warning is logged; with a tracker it is hooked and stored, and
     * while flowCounter is zero the method returns before the warning.
     */
    private void attachMethod(ValueBinding<?, ?, ?> handler, Method method) {
        if (method == null) {
            Logger.error(TAG, messages[6] + handler);
            return;
        }
        if (viewTracker != null) {
            MethodHooks.hook(method, new GetterHook(viewTracker, handler, method));
            handler.setGetter(method);
            if (RuntimeFlags.flowCounter == 0) {
                return;
            }
        }
        Logger.warn(TAG, messages[5]);
    }

    /**
     * The binding is added before its getter is looked up, so a NoSuchMethodException is logged
     * and the binding stays registered but unhooked.
     */
    public <S,T,V> ValueBinding<S,T,V> registerHandler(ValueBinding<S,T,V> handler) {
        addHandler(handler);
        try {
            attachMethod(handler, handler.getTarget().getGetter());
        } catch (NoSuchMethodException e) {
            Logger.warnWithThrowable(TAG, messages[7] + handler.getName(), e);
        }
        return handler;
    }

    public void bindMethod(ValueBinding<?, ?, ?> handler, Method method) {
        attachMethod(handler, method);
    }

    public ValueBinding<?, ?, ?> findHandler(Object keyView, String callback) {
        return findHandlerInHierarchy(keyView.getClass(), callback);
    }

    /**
     * The nearest class wins: for a subclass of Button with the same callback bound on both Button
     * and View, the Button binding is found first; once past Object the superclass is null and the
     * result is null.
     */
    private ValueBinding<?, ?, ?> findHandlerInHierarchy(Class<?> type, String callback) {
        if (type == null) {
            return null;
        }
        Map<String, ValueBinding<?, ?, ?>> handlersMap = handlersByClass.get(type.getName());
        if (handlersMap != null && handlersMap.containsKey(callback)) {
            return handlersMap.get(callback);
        } else {
            return findHandlerInHierarchy(type.getSuperclass(), callback);
        }
    }

    /**
     * With flowCounter zero, walks from the view's class up to Object and appends each binding's
     * JSON, subclasses before superclasses, with the order inside one class following HashMap
     * iteration. A binding that yields null is logged and skipped; JSON failures and
     * TrackingExceptions are logged for that binding and collection moves on.
     */
    public JSONArray collectData(View view) throws JSONException {
        int flowCounter = RuntimeFlags.flowCounter;
        Class<?> type = view.getClass();
        JSONArray results = new JSONArray();
        while (type != null) {
            Map<String, ValueBinding<?, ?, ?>> handlersForType = handlersByClass.get(type.getName());
            if (handlersForType != null || flowCounter != 0) {
                for (ValueBinding<?, ?, ?> valueBinding : handlersForType.values()) {
                    try {
                        JSONObject json = valueBinding.toJson(view);
                        if (json == null) {
                            Logger.debug(TAG, String.format(messages[2], valueBinding.getName(), view));
                            if (flowCounter == 0) {
                                continue;
                            }
                        }
                        results.put(json);
                    } catch (JSONException e) {
                        Logger.errorWithThrowable(TAG, String.format(messages[1], valueBinding.getName(), view), e);
                    } catch (TrackingException e) {
                        // With flowCounter zero, UnsupportedDrawableException is reported only
                        // when Config.verbose is set, while other TrackingExceptions are always
                        // reported.
                        if (!(e instanceof UnsupportedDrawableException) || Config.verbose || flowCounter != 0) {
                            Logger.reportException(TAG, String.format(messages[0], valueBinding.getName(), view), e);
                        }
                    }
                    if (flowCounter != 0) {
                        break;
                    }
                }
            }
            type = type.getSuperclass();
            if (flowCounter != 0) {
                break;
            }
        }
        return results;
    }

    public void setViewTracker(ViewTrackerFactory tracker) {
        viewTracker = tracker;
    }

    // Strings are stored XOR-encoded.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Characters 0 and 5 use 82 and character 9 uses 1, following the same
            // position-modulo-5 scheme.
            switch (i % 5) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 1;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
