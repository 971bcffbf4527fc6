/*
 * Turns a type-tagged JSONObject into a T using the converter registered for its type name. A
 * subclass supplies the name-to-converter map once, at construction. wrap builds a tagged object
 * with the type name under a constant key and the value nested inside an object stored under the
 * type name. decode reads the type name, takes a value from the nested object and passes it to the
 * matching converter once the value passes that converter's input-type check. All failures surface
 * as JSONException, which SneakyThrows throws without a checked declaration.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract class for subclasses which take a map from type name to converter
 * and use it to unwrap type-tagged JSONObjects: the type name stored in the
 * input selects the converter that turns the wrapped value into the proper type.
 */
public abstract class TypedJsonDecoder<T> implements Converter<JSONObject, T> {

    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode("")
    };

    /**
     * This is an unmodifiable copy, so later changes to the caller's map have no effect here.
     */
    private Map<String, Converter<?, ? extends T>> typeMap;

    // Decodes a string constant of this class.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 35;
                    break;
                case 1:
                    mask = 24;
                    break;
                case 2:
                    mask = 42;
                    break;
                case 3:
                    mask = 92;
                    break;
                default:
                    mask = 14;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    protected TypedJsonDecoder(Map<String, Converter<?, ? extends T>> typeMap) {
        // An empty map is rejected because getOutputType reads the first entry.
        if (typeMap.size() == 0) throw new IllegalArgumentException(strings[0]);
        this.typeMap = Collections.unmodifiableMap(new HashMap<String, Converter<?, ? extends T>>(typeMap));
    }


    @SneakyThrows
    @SuppressWarnings("unchecked")
    private <S> T convert(Converter<S, ? extends T> converter, Object obj) {
        Class inputType = converter.getInputType();
        // The isInstance check guards the unchecked cast. For example, a converter taking String
        // that is given an Integer raises JSONException naming both the expected type and the
        // object.
        if (inputType.isInstance(obj)) {
            return converter.decode((S)inputType.cast(obj));
        } else {
            throw new JSONException(strings[2] + inputType + strings[1] + obj);
        }
    }

    // Wraps the object into a type-tagged JSONObject
    @SneakyThrows
    protected JSONObject wrap(String type, Object object){
        JSONObject root = new JSONObject();

        root.put(strings[6], type);
        JSONObject value = new JSONObject();
        // Under org.json, putting a null object removes the key rather than storing a null.
        value.put(strings[5], object);
        root.put(type, value);
        return root;
    }

    @SneakyThrows
    @Override
    public T decode(JSONObject obj) {
        // getString, getJSONObject and get throw JSONException when a key is missing or holds the
        // wrong type. The nested object is read before the converter lookup, so a missing nested
        // object fails before an unknown type name would.
        String type = obj.getString(strings[4]);
        JSONObject value = obj.getJSONObject(type);
        Object valueObj = value.get(strings[3]);
        Converter<?, ? extends T> converter = typeMap.get(type);
        if (converter == null) {
            // A type name with no registered converter is rejected here rather than returning
            // null.
            throw new JSONException(strings[2] + type);
        }

        return convert(converter, valueObj);
    }

    @Override
    public Class<JSONObject> getInputType() {
        return JSONObject.class;
    }

    @Override
    public Class<? extends T> getOutputType() {
        // This returns the output type of whichever converter the HashMap iterates first. HashMap
        // defines no order, so with several converters the result is only stable when all of them
        // share one output type.
        return typeMap.entrySet().iterator().next().getValue().getOutputType();
    }
}
