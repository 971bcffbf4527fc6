/*
 * Builds a JSON object of default integer settings: the constructor stores 0, 1, 3 and 5 under
 * four of the five strings built once in the static block, and if a put throws it logs through
 * Logger using the remaining string as the message.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

final class DefaultSettings extends JSONObject {
    private static final String[] keys;

    static {
        keys = new String[] { decode(""),
                decode(""), decode(""),
                decode(""), decode("") };
    }

    DefaultSettings() {
        try {
            this.put(keys[3], 0);
            this.put(keys[2], 1);
            this.put(keys[4], 3);
            this.put(keys[1], 5);
        } catch (JSONException e) {
            Logger.error(Tags.defaultTag, keys[0], e);
        }
    }

    /**
     * Each character is XOR-ed with one of five fixed values chosen by its index modulo 5, and the
     * result is interned so equal strings share one instance.
     */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 66;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
