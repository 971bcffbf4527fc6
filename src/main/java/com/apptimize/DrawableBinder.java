/*
 * Registers two ImageView bindings with a ViewHandlerRegistry: a simple boolean property converted
 * through Boolean, and a drawable binding whose converter and accessor are both built from the
 * ScreenManager's target and which is then also registered under an alias for Drawable. Every name
 * comes from the strings table filled at class load.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class DrawableBinder {

    public static void register(ViewHandlerRegistry registry, final ScreenManager screenManager) {
        // The boolean binding goes through registerHandler, while the drawable one uses
        // addHandler, whose result then receives registerAlias against the same registry.
        registry.registerHandler(ValueBinding.create(strings[2], BindingType.SIMPLE,
                TypeConverter.forType(Boolean.class),
                ViewProperty.create(ImageView.class, boolean.class, strings[7],
                        strings[5],
                        strings[6])));

        // getTarget is called separately for the converter and the accessor, so each receives
        // whatever the screen manager returns at that moment.
        registry.addHandler(ValueBinding.create(strings[8], DrawableValues.KIND, DrawableValues.converter(screenManager.getTarget()),
                new DrawableAccessor(screenManager.getTarget(),
                        ViewProperty.create(ImageView.class, Drawable.class, strings[3],
                                strings[4],
                                strings[0])))).registerAlias(registry, strings[1], Drawable.class);
    }

    // Strings are stored XOR-masked and unmasked when the class is loaded.
    private static String decode(String encoded) {
        // Each char is XORed with one of five masks chosen by its position modulo 5, and the
        // result is interned.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 70;
                    break;
                case 1:
                    mask = 58;
                    break;
                case 2:
                    mask = 1;
                    break;
                case 3:
                    mask = 10;
                    break;
                default:
                    mask = 96;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Package-visible; register reads all nine entries, indices 0 through 8.
     */
    static final String[] strings = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };
}
