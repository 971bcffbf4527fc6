/*
 * Builds a JSON object for one variant from its id and two values that the Snapshot derives from
 * an EventContext. The constructor stores its four inputs as fields and then writes three entries
 * under keys from a small string table filled when the class loads. The fields stay reachable
 * after construction, and the JSON entries are computed once, when the object is built.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class VariantJsonObject extends JSONObject {

    final Long variantId;
    final Snapshot variant;
    final EventContext state;
    final EventSender eventSender;

    /**
     * Indices 1, 2 and 0 hold the keys for the id, the built value and the built details.
     */
    private static final String[] keys;

    static {
        keys = new String[3];
        keys[0] = decode("");
        keys[1] = decode("");
        keys[2] = decode("");
    }

    VariantJsonObject(EventSender eventSender, Long variantId, Snapshot variant, EventContext state) throws JSONException {
        this.eventSender = eventSender;
        this.variantId = variantId;
        this.variant = variant;
        this.state = state;

        // Unboxing throws NullPointerException for a null variantId before the other two entries
        // are written; the fields must be set first because these puts read them.
        this.put(keys[1], this.variantId.longValue());
        this.put(keys[2], this.variant.buildValue(this.state));
        this.put(keys[0], this.variant.buildDetails(this.state));
    }

    // Reverses the position-dependent XOR masking of an embedded string
    private static String decode(String encoded) {
        // Works on a fresh char array from toCharArray, so the input string is left unchanged.
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int mask;
            // The five masks cycle with position, for example index 5 wraps back to mask 118.
            switch (index % 5) {
                case 0:
                    mask = 118;
                    break;
                case 1:
                    mask = 34;
                    break;
                case 2:
                    mask = 66;
                    break;
                case 3:
                    mask = 25;
                    break;
                default:
                    mask = 59;
                    break;
            }

            chars[index] = (char) (chars[index] ^ mask);
            index++;
        }

        return new String(chars).intern();
    }
}
