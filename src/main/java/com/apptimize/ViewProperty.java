/*
 * Describes one property by its view class, value type, name and accessor names, and resolves the
 * methods by reflection on every call. get and set turn any reflective failure, including an
 * exception thrown by the accessor itself, into a TrackingException carrying the property name.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

import org.json.JSONException;

/** Reflective getter and setter of one property of a view class. */
class ViewProperty {
    final Class<?> viewClass;
    final Class<?> valueType;
    final String name;
    final String getter;
    final String setter;

    ViewProperty(Class<?> viewClass, Class<?> valueType, String name) {
        // Boolean properties are read through is plus the name and all others through get plus the
        // name; e.g. Enabled of boolean gives isEnabled and setEnabled.
        this(viewClass, valueType, name, (valueType == boolean.class ? "is" : "get") + name, "set" + name);
    }

    ViewProperty(Class<?> viewClass, Class<?> valueType, String name, String getter, String setter) {
        this.viewClass = viewClass;
        this.valueType = valueType;
        this.name = name;
        this.getter = getter;
        this.setter = setter;
    }

    static ViewProperty create(Class<?> viewClass, Class<?> valueType, String name) {
        return new ViewProperty(viewClass, valueType, name);
    }

    static ViewProperty create(Class<?> viewClass, Class<?> valueType, String name, String getter, String setter) {
        return new ViewProperty(viewClass, valueType, name, getter, setter);
    }

    Class<?> getViewClass() {
        return viewClass;
    }

    Method getGetter() throws NoSuchMethodException {
        return viewClass.getMethod(getter);
    }

    Object get(View view) throws TrackingException, JSONException {
        try {
            return getGetter().invoke(view);
        } catch (ReflectiveOperationException e) {
            throw new TrackingException(name, e);
        }
    }

    void set(View view, Object value) throws TrackingException {
        try {
            // getMethod needs the exact parameter type, so valueType must be the primitive class
            // when the setter takes a primitive; reflection then unboxes the value.
            viewClass.getMethod(setter, valueType).invoke(view, value);
        } catch (ReflectiveOperationException e) {
            throw new TrackingException(name, e);
        }
    }
}
