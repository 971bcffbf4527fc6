/*
 * Bundles one provider action call (provider, action, arguments and two checksums) as final fields
 * and also as entries of this map, keyed by strings decoded once when the class loads. The
 * constructor fills six entries, one of which maps one decoded key to another decoded constant
 * rather than to a field.
 */
package com.apptimize;

import java.util.Arrays;
import java.util.HashMap;

class ActionMessage extends HashMap<String, Object> {
    final String providerName;
    final String actionName;
    final Object[] args;
    final long msgChecksum;
    final long myChecksum;
    final MessengerBroadcaster broadcaster;

    /**
     * Seven decoded strings; the constructor uses each index from 0 to 6 exactly once, index 0 as
     * a value and the rest as keys.
     */
    private static final String[] keys = new String[]{decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")};

    ActionMessage(MessengerBroadcaster broadcaster, String providerName, String actionName, Object[] args, long msgChecksum, long myChecksum) {
        this.broadcaster = broadcaster;
        this.providerName = providerName;
        this.actionName = actionName;
        this.args = args;
        this.msgChecksum = msgChecksum;
        this.myChecksum = myChecksum;

        put(keys[2], keys[0]);
        put(keys[1], providerName);
        put(keys[3], actionName);
        // The arguments are stored as one string, so {1, "a"} becomes "[1, a]" and a null array
        // becomes "null".
        put(keys[6], Arrays.toString(args));
        put(keys[4], msgChecksum);
        put(keys[5], myChecksum);
    }

    // Strings are stored XOR-encoded.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five characters, so characters 0 and 5 both use 44 and
            // character 7 uses 6; XOR with the same key reverses itself.
            switch (i % 5) {
                case 0:
                    key = 44;
                    break;
                case 1:
                    key = 54;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 106;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
