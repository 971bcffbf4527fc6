/*
 * Holds the state a condition is evaluated against: user properties, event params, settings, flag
 * and custom-attribute maps, and the event's int value. Every field is set once in the constructor
 * and only read afterwards.
 */
package com.apptimize;

import java.util.Map;

/**
 * The state conditions are evaluated against: user properties, attributes, settings, and the event's value.
 */
class EventContext {
    private final PropertyProvider properties;
    private final Map<String, Object> attributes;
    private final SdkSettings config;
    private final Map<String, ?> featureFlags;
    private final Map<String, ?> customAttributes;
    private final int value;

    EventContext(PropertyProvider properties, Map<String, Object> attributes, SdkSettings config,
                 Map<String, ?> featureFlags, Map<String, ?> customAttributes, Object tagSets, EventOrigin origin, int value) {
        this.properties = properties;
        this.attributes = attributes;
        this.config = config;
        this.featureFlags = featureFlags;
        this.customAttributes = customAttributes;
        this.value = value;
    }

    PropertyProvider getProperties() {
        return properties;
    }

    /**
     * The event params are the attributes map passed in, returned as it is. ExpressionValueSource
     * fills its placeholders from this map.
     */
    Map<String, Object> getParams() {
        return attributes;
    }

    SdkSettings getConfig() {
        return config;
    }

    Map<String, ?> getFeatureFlags() {
        return featureFlags;
    }

    Map<String, ?> getCustomAttributes() {
        return customAttributes;
    }

    int getValue() {
        return value;
    }
}
