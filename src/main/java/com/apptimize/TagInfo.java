/*
 * An immutable pair of a tag value and the id it belongs to, read through plain getters.
 */
package com.apptimize;

/**
 * A stored tag value with the id it was stored for.
 */
class TagInfo {
    private final String id;
    private final String value;

    TagInfo(String id, String value) {
        this.id = id;
        this.value = value;
    }

    String getId() {
        return id;
    }

    String getValue() {
        return value;
    }
}
