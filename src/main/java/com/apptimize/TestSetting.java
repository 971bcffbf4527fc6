/*
 * A String-typed SettingValue whose payload is the variant method's name; the cast in
 * getMethodName holds because the constructor always stores a String.
 */
package com.apptimize;

/**
 * The value of a code-block test: the name of the variant method to run.
 */
class TestSetting extends SettingValue {
    TestSetting(String name, String methodName, boolean usesDefault, Long experimentId, Long variantId) {
        super(String.class, methodName, usesDefault, experimentId, variantId);
    }

    String getMethodName() {
        return (String) getValue();
    }
}
