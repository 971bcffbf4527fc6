/*
 * Supplies the Messenger currently held by the Apptimize singleton, logging a warning under the
 * service's tag when there is none.
 */
package com.apptimize;

import android.os.Messenger;

class MessengerHolder extends Provider<Messenger> {
    final ApptimizeService service;
    private static final String noMessengerMessage = decode("");

    MessengerHolder(ApptimizeService service) {
        this.service = service;
    }

    /**
     * Returns the current messenger; logs when there is none.
     */
    @Override
    public Messenger getValue() {
        // Read on every call with nothing cached here, so a messenger set later is picked up by
        // the next call; a null is still returned after the warning, so callers must handle it.
        Messenger messenger = Apptimize.getInstance().getMessenger();
        if (messenger == null) {
            Logger.warn(ApptimizeService.TAG, noMessengerMessage);
        }
        return messenger;
    }

    // Strings are stored XOR-encoded.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends on position modulo 5, so characters 3 and 8 both use 8.
            switch (i % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 8;
                    break;
                default:
                    key = 64;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
