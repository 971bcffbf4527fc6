/*
 * Records the four insets of an InsetDrawable, writes them to and reads them from a nested JSON
 * object, and reapplies them by wrapping a drawable in a new InsetDrawable. Only fromDrawable and
 * fromJson build instances, because the constructor is private. A null padding rect means no
 * inset: in that case toJson leaves the JSON untouched and wrapDrawable returns its argument
 * unchanged. The JSON key names come from a string table that is built once when the class loads.
 */
package com.apptimize;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

import org.json.JSONException;
import org.json.JSONObject;

public class DrawablePadding {
    /**
     * Null when the source drawable was not an InsetDrawable or the JSON lacked the padding entry;
     * every method here treats null as "apply no inset".
     */
    private final Rect padding;

    /**
     * Key names for the JSON map, built once during class initialization; writeJson and readRect
     * pick entries by position, so reordering this array changes which key each value uses.
     */
    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode("")
    };

    // Strings are stored XOR-masked with a five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 48;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning returns the pooled String instance, so equal keys share one object.
        return new String(chars).intern();
    }

    private DrawablePadding(Rect padding) {
        this.padding = padding;
    }

    private Drawable applyInset(Drawable drawable) {
        if (padding == null) {
            return drawable;
        }
        // Arguments follow InsetDrawable's order of left, top, right, bottom; for example, a rect
        // of (4, 8, 4, 8) draws the inner drawable 4 px in from each side and 8 px in from the top
        // and bottom. Each call builds a new wrapper.
        return new InsetDrawable(drawable, padding.left, padding.top, padding.right, padding.bottom);
    }

    private void writeJson(JSONObject json) throws JSONException {
        if (padding == null) {
            // Without padding nothing is written, so the caller's json keeps whatever it already
            // held.
            return;
        }

        JSONObject map = new JSONObject();
        map.put(strings[1], padding.left);
        map.put(strings[2], padding.right);
        map.put(strings[0], padding.top);
        map.put(strings[4], padding.bottom);
        // The four values sit in their own object nested under a single key of the caller's json;
        // put replaces any value already stored at that key.
        json.put(strings[3], map);
    }

    public void toJson(JSONObject json) throws JSONException {
        writeJson(json);
    }

    private static Rect readRect(JSONObject json) throws JSONException {
        if (!json.has(strings[9])) {
            // A missing entry yields null, so fromJson then builds an instance that applies no
            // inset.
            return null;
        }
        JSONObject map = json.getJSONObject(strings[7]);
        Rect padding = new Rect();
        // getInt throws JSONException when a key is absent or not numeric, so an incomplete map
        // fails the whole read instead of defaulting a side to zero.
        padding.left = map.getInt(strings[5]);
        padding.right = map.getInt(strings[6]);
        padding.top = map.getInt(strings[8]);
        padding.bottom = map.getInt(strings[10]);
        return padding;
    }

    public static DrawablePadding fromJson(JSONObject json) throws JSONException {
        Rect padding = readRect(json);
        return new DrawablePadding(padding);
    }

    public static DrawablePadding fromDrawable(Drawable drawable) {
        if (drawable instanceof InsetDrawable) {
            InsetDrawable insetDrawable = (InsetDrawable) drawable;
            Rect padding = new Rect();
            // getPadding fills the rect in place; for an InsetDrawable the result includes its
            // insets.
            insetDrawable.getPadding(padding);
            return new DrawablePadding(padding);
        } else {
            // The drawable has no inset wrapper, so no padding is recorded
            return new DrawablePadding(null);
        }
    }

    /**
     * Return the Drawable within the {@link android.graphics.drawable.InsetDrawable} wrapper drawable.
     * @param drawable the drawable, possibly an InsetDrawable
     * @return the wrapped drawable, or the drawable itself
     */
    public static Drawable unwrapInset(Drawable drawable) {
        if (drawable instanceof InsetDrawable) {
            return InsetDrawableHelper.getInnerDrawable((InsetDrawable) drawable);
        } else {
            return drawable;
        }
    }

    public Drawable wrapDrawable(Drawable drawable) {
        // Public entry point for applyInset: returns the same instance when no padding was
        // recorded, otherwise a fresh InsetDrawable on each call.
        return applyInset(drawable);
    }
}
