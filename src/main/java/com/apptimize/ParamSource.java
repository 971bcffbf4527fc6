/*
 * A ValueSource whose value is looked up in the event context's params by the key given at
 * construction.
 */
package com.apptimize;

/**
 * A condition value from the event param of the key.
 */
class ParamSource extends ValueSource {
    ParamSource(String key) {
        super(Condition.stringTable[19], key);
    }

    String getKey() {
        return key;
    }

    @Override
    Object resolve(EventContext context) {
        return context.getParams().get(key);
    }
}
