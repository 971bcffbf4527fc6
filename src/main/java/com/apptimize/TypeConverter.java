/*
 * Decodes by a checked cast to the class given at creation, so a JSON value of any other type
 * fails with ClassCastException, while null passes through as null.
 */
package com.apptimize;

/** Converter that casts a JSON value to a simple boxed type. */
class TypeConverter<T> implements Converter<Object, T> {
    private final Class<T> type;

    private TypeConverter(Class<T> type) {
        this.type = type;
    }

    static <T> TypeConverter<T> forType(Class<T> type) {
        return new TypeConverter<>(type);
    }

    @Override
    public T decode(Object value) {
        return type.cast(value);
    }

    @Override
    public Class<Object> getInputType() {
        return Object.class;
    }

    @Override
    public Class<? extends T> getOutputType() {
        return type;
    }
}
