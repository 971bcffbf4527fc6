/*
 * Reads the whole stream, decodes its bytes with the charset named by one of the class's constant
 * strings, and parses the text as a JSON array whose elements go into a HashSet, so duplicates
 * collapse and an empty array gives an empty set. A JSON error is logged as a warning and returns
 * null; any other throwable is rethrown unchanged.
 */
package com.apptimize;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Parses a JSON array of strings from a stream into a set.
 */
class StringSetParser extends ParserBase<Set<String>> {
    /**
     * Shadows the inherited settingsManager field; the constructor sets both to the same instance.
     */
    final SettingsManager settingsManager;
    private static final String[] constants;

    static {
        constants = new String[] { decode(""), decode(""), decode("") };
    }

    public StringSetParser(SettingsManager settingsManager, String key) {
        super(settingsManager, null);
        this.settingsManager = settingsManager;
        this.key = key;
        this.label = constants[0];
    }

    @Override
    public Set<String> parse(java.io.InputStream stream) {
        try {
		int flag = SettingsManager.controlFlag;
		Set<String> strings = null;
        try {
            JSONArray array = new JSONArray(new String(EncodingUtils.readStream(stream), constants[1]));
            strings = new HashSet<String>();
            int i = 0;
            while (array != null && i < array.length()) {
                // If any element fails, the partly filled set is dropped because the catch returns
                // null.
                strings.add(array.getString(i));
				i++;
                if (flag == 0) {
                    continue;
                }
                break;
            }
        } catch (JSONException jsonexception) {
			Logger.warn(SettingsManager.tag, constants[2]);
			return null;
        }
        return strings;
        } catch (Throwable throwable) {
            // Non-JSON failures, such as an unsupported charset name from the String constructor,
            // end up here and propagate without being wrapped.
            throw rethrow(throwable);
        }
    };

    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable escapes as-is; no RuntimeException is
        // ever returned, the return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }

}
