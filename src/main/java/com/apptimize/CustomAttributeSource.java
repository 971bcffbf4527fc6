/*
 * Resolves to the entry under its key in the event context's custom attributes; the value passed
 * to the superclass comes from a Condition string-table entry.
 */
package com.apptimize;

/**
 * A condition value from the custom attribute of the key.
 */
class CustomAttributeSource extends ValueSource {
    CustomAttributeSource(String key) {
        super(Condition.stringTable[16], key);
    }

    @Override
    Object resolve(EventContext context) {
        return context.getCustomAttributes().get(key);
    }
}
