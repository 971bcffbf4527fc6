/*
 * Registers two value bindings for AutoCompleteTextView with a ViewHandlerRegistry, one read as
 * text through a TextConverter and one read as a number through an IntConverter. A static
 * initializer first fills a four-entry string array. register then reads that array for both the
 * binding names and the view property names, so it relies on class initialization having finished.
 */
package com.apptimize;

import android.widget.AutoCompleteTextView;

public class AutoCompletePropertyMappings {
    /**
     * Written in the order 0, 1, 2, 3 by the static initializer; register uses indexes 0 and 2 as
     * binding names and indexes 1 and 3 as property names.
     */
    private static final String[] strings;

    static {
        String[] decoded = new String[4];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        int step = -1;
        // Each pass turns one string literal into a char array, transforms it, interns the result
        // and stores it at target[index]; step then picks the next slot. Trace: step starts at -1,
        // so the default case fills index 0 and sets step 0; step 0 fills index 1, step 1 fills
        // index 2, and step 2 fills index 3 and publishes the array, ending the loop.
        outer: while (true) {
            int currentStep = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int end = length;
            char[] buffer = chars;
            int state;
            // A one-char array starts in the transform state; any other length starts in the check
            // state.
            if (length == 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char c = work[at];
                        int key;
                        // Each char is XORed with one of five fixed values picked by its position
                        // modulo 5, so positions 0 and 5 share the same value.
                        switch (pos % 5) {
                            case 0:
                                key = 127;
                                break;
                            case 1:
                                key = 78;
                                break;
                            case 2:
                                key = 65;
                                break;
                            case 3:
                                key = 69;
                                break;
                            default:
                                key = 121;
                                break;
                        }
                        work[at] = (char) (c ^ key);
                        pos++;
                        if ((end = end) != 0) {
                            break;
                        }
                        work = buffer;
                        at = end;
                    }
                    state = 1;
                    continue;
                }
                // Once pos has reached end, the buffer is complete and becomes an interned String.
                if ((end = end) <= pos) {
                    String value = new String(buffer).intern();
                    int remaining = end;
                    switch (currentStep) {
                        case 0:
                            target[index] = value;
                            target = decoded;
                            index = 2;
                            encoded = "";
                            step = 1;
                            continue outer;
                        case 1:
                            target[index] = value;
                            target = decoded;
                            index = 3;
                            encoded = "";
                            step = 2;
                            continue outer;
                        case 2:
                            target[index] = value;
                            // The static final field is assigned only here, after all four slots
                            // are set.
                            strings = decoded;
                            break outer;
                        default:
                            target[index] = value;
                            target = decoded;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue outer;
                    }
                }
                state = 0;
            }
        }
    }

    /**
     * Each registration pairs the binding name at an even index with the property name at the next
     * index, so the array order must match this pairing.
     */
    public static void register(ViewHandlerRegistry registry) {
        registry.registerHandler(ValueBinding.create(strings[0], BindingType.TEXT, new TextConverter(),
                ViewProperty.create(AutoCompleteTextView.class, CharSequence.class, strings[1])));
        registry.registerHandler(ValueBinding.create(strings[2], BindingType.NUMBER, new IntConverter(),
                new ViewProperty(AutoCompleteTextView.class, int.class, strings[3])));
    }
}
