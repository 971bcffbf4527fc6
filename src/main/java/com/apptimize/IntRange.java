/*
 * Holds an immutable min and max integer pair that is read from and written to a two-element JSON
 * array.
 */
package com.apptimize;

import org.json.JSONArray;

public class IntRange {

    private final int min;
    private final int max;
    private static final String[] strings = {decode(""), decode(""), decode("")};

    private IntRange(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public static IntRange fromJson(JSONArray array) {
        try {
            // Only exactly two elements are accepted: [3, 7] gives min 3 and max 7, [5, 5] passes
            // because only min > max is rejected, and [1, 2, 3] throws SdkException.
            if (array.length() == 2) {
                int min = array.getInt(0);
                int max = array.getInt(1);
                // For [7, 3] the message is built from two decoded fragments around the values 7
                // and 3.
                if (min > max) {
                    throw new SdkException(strings[2] + min + strings[0] + max);
                }
                return new IntRange(min, max);
            } else {
                throw new SdkException(strings[1]);
            }
        } catch (Throwable thrown) {
            // A JSONException from getInt on a non-numeric element, like the SdkExceptions above,
            // leaves unchanged through sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Writes min then max, the order fromJson reads them in, so a range survives a round trip.
     */
    public JSONArray toJson() {
        JSONArray array = new JSONArray();
        array.put(min);
        array.put(max);
        return array;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Strings are stored XOR-encoded.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Characters 0 and 5 use 47 and character 6 uses 122; this class has its own five
            // keys.
            switch (i % 5) {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 91;
                    break;
                case 3:
                    key = 16;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
