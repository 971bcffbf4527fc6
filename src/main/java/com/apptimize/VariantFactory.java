/*
 * Delegates to a per-class cache keyed either by the type alone or by the type followed by the
 * activity class name, so one class gets a separate locator for each activity.
 */
package com.apptimize;

/**
 * Builds the root locator of an activity, a bound value (within its activity) or a list object (at its index).
 */
class VariantFactory {
    static Variant create(String type, Class<?> cls, Class<?> activityClass) {
        return create(type, cls, activityClass, null);
    }

    static Variant create(String type, Class<?> cls, Class<?> activityClass, Integer index) {
        return ClassKeyedCache.getOrCreate(cls, activityClass == null ? type : type + activityClass.getName(), index);
    }
}
