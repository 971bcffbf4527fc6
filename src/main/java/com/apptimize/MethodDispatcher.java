package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Invokes methods of a target object by name through reflection, using the
 * {@link Method} objects held in {@link #methods}.
 */

class MethodDispatcher implements Counter, Dispatcher {
    private static final String[] STRINGS = { decode(""), decode("") };

    /**
     * The name to method map
     */
    private Map<String, Method> methods;
    /**
     * The object whose methods to call with incoming requests
     */
    private Object target;

    /**
     * @param target the object whose methods to call
     * @param methods the methods to call on the target
     */
    public MethodDispatcher(Object target,Map<String,Method>methods) {
        this.target = target;
        this.methods = Collections.unmodifiableMap(new HashMap<>(methods));
    }

    /**
     * Reverses the XOR encoding of the literals held in {@link #STRINGS}.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 74;
                    break;
                default:
                    key = 42;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }

    @Override
    public void stop() {
    }

    @Override
    public void start() {
    }

    @Override
    public void reset() {
    }

    @Override
    public long getCount() {
        return 0l;
    }

    @Override
    public void record(String name, Object... args) {
        invokeMethod(name, args);
    }

    private void invokeMethod(String name, Object[] args) {
        try {
            methods.get(name).invoke(target, args);
        } catch(IllegalAccessException ex) {
            Logger.error(Dispatcher.TAG, STRINGS[0], ex);
        } catch(InvocationTargetException ex) {
            Logger.error(Dispatcher.TAG, STRINGS[1], ex);
        }
    }
}
