/*
 * Fixes the type to String and adds a subtype string beside the value; the other fields pass to
 * SettingValue unchanged.
 */
package com.apptimize;

/**
 * A string value with the subtype that the variable must declare.
 */
class StringSettingValue extends SettingValue {
    private final String subtype;

    StringSettingValue(String value, String subtype, boolean usesDefault, Long experimentId, Long variantId) {
        super(String.class, value, usesDefault, experimentId, variantId);
        this.subtype = subtype;
    }

    String getSubtype() {
        return subtype;
    }
}
