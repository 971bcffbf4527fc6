/*
 * An immutable record of a value the server assigned. It holds the value's Java type, the value
 * object, whether the default is in use, and the nullable ids of its experiment and variant.
 * Subclasses fix the type, as String for string values and test values.
 */
package com.apptimize;

/**
 * The value the server assigns to a variable or test, with its type and the experiment and variant it comes from.
 */
class SettingValue implements ApptimizeTestInfo, ApptimizeInstantUpdateOrWinnerInfo {
    private final Class<?> type;
    private final Object value;
    private final boolean usesDefault;
    final Long experimentId;
    final Long variantId;

    SettingValue(Class<?> type, Object value, boolean usesDefault, Long experimentId, Long variantId) {
        this.type = type;
        this.value = value;
        this.usesDefault = usesDefault;
        this.experimentId = experimentId;
        this.variantId = variantId;
    }

    Class<?> getType() {
        return type;
    }

    boolean usesDefault() {
        return usesDefault;
    }

    Object getValue() {
        return value;
    }
}
