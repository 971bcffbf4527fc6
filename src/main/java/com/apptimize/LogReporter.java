/*
 * A VoidCallback whose call writes a single verbose log entry, passing the class's second string
 * constant and then its first to Logger.verbose.
 */
package com.apptimize;

public class LogReporter implements VoidCallback {

    public static boolean enabled = false;

    private static final String[] strings = {
            decode(""), decode("")
    };

    // Decodes a string constant of this class.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // This uses the same position-cycled XOR as Analytics.decode but with its own five
            // masks, so constants encoded for one class do not decode correctly in the other.
            switch (i % 5) {
                case 0:
                    mask = 73;
                    break;
                case 1:
                    mask = 124;
                    break;
                case 2:
                    mask = 95;
                    break;
                case 3:
                    mask = 60;
                    break;
                default:
                    mask = 68;
                    break;
            }
            // Example: a character at index 6 falls in case 1 and is XORed with 124.
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    @Override
    public void call() {
        Logger.verbose(strings[1], strings[0]);
    }
}
