/*
 * Ties one named view property to its reflective accessor and a converter. Reads go through the
 * accessor and are wrapped for JSON, while writes decode the incoming JSON value through the
 * converter before calling the setter. setGetter adds entries to a list of hooked methods.
 * registerAlias registers a second binding that shares this converter and accessor but has a new
 * name and value kind.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** One view property: its name, value kind, JSON converter and accessor, and the methods hooked for it. */
class ValueBinding<S, T, V> {
    private static final String TAG = ValueBinding.class.getSimpleName();
    private final String name;
    private final BindingType kind;
    private final Converter<S, T> converter;
    private final ViewProperty target;
    private final List<Method> methods = new ArrayList<>();

    private ValueBinding(String name, BindingType kind, Converter<S, T> converter, ViewProperty target) {
        this.name = name;
        this.kind = kind;
        this.converter = converter;
        this.target = target;
    }

    static <S, T, V> ValueBinding<S, T, V> create(String name, BindingType kind, Converter<S, T> converter, ViewProperty target) {
        return new ValueBinding<>(name, kind, converter, target);
    }

    String getName() {
        return name;
    }

    BindingType getValueType() {
        return kind;
    }

    ViewProperty getTarget() {
        return target;
    }

    void setGetter(Method method) {
        methods.add(method);
    }

    List<Method> getMethods() {
        return methods;
    }

    Object getValue(View view) throws TrackingException, JSONException {
        Object value = target.get(view);
        // CharSequence values such as styled text become plain strings, and everything else goes
        // through JSONObject.wrap, which turns collections, arrays and maps into their JSON forms.
        return value instanceof CharSequence ? value.toString() : JSONObject.wrap(value);
    }

    JSONObject toJson(View view) throws JSONException, TrackingException {
        return new JSONObject().put(ViewTracker.strings[11], name).put(ViewTracker.strings[13], getValue(view));
    }

    @SuppressWarnings("unchecked")
    void setValue(View view, Object value) {
        try {
            // A TrackingException from the setter is logged under this binding's name and not
            // rethrown, so the view keeps its previous value and the caller sees no error.
            target.set(view, converter.decode((S) value));
        } catch (TrackingException e) {
            Logger.warn(TAG, name, e);
        }
    }

    void registerAlias(ViewHandlerRegistry registry, String alias, Class<?> valueClass) {
        registry.addHandler(new ValueBinding<>(alias, new BindingType(valueClass), converter, target));
    }
}
