/*
 * Resolves a condition value at evaluation time by filling the expression's placeholders from the
 * context's event params. The expression is stored as the key.
 */
package com.apptimize;

/**
 * A condition value from an expression whose placeholders are filled from the event params.
 */
class ExpressionValueSource extends ValueSource {
    ExpressionValueSource(String expression) {
        super(Condition.stringTable[20], expression);
    }

    @Override
    Object resolve(EventContext context) {
        return Condition.substitutePlaceholders(key, context.getParams());
    }
}
