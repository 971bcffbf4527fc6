/*
 * Names an event's feature group, which is written into upload entries. The server enables groups
 * by these names, and ALWAYS_ENABLED is always on.
 */
package com.apptimize;

/**
 * The feature group of an event; the server turns groups on by key name, ALWAYS_ENABLED is always on.
 */
public enum FeatureType {
    ALWAYS_ENABLED, FIRST_GROUP, SECOND_GROUP, THIRD_GROUP, FOURTH_GROUP_PRIMARY, FOURTH_GROUP_SECONDARY,
    FIFTH_GROUP, SIXTH_GROUP, SEVENTH_GROUP_PRIMARY, SEVENTH_GROUP_SECONDARY, SEVENTH_GROUP_TERTIARY
}
