/*
 * Selects the owner's variant id in the global Apptimize instance's store when run. A log
 * interceptor that claims the verbose message stops the task before the selection. With no
 * instance, a warning is logged instead.
 */
package com.apptimize;

class VariantTask extends DebugFlags {
    final VariantRefreshTask owner;
    private static final String[] strings;

    static {
        // Decode the string constants with a five-value rolling XOR key
        String[] encoded = {"", ""};
        // There is one decoded slot per encoded entry: index 1 is the verbose message and index 0
        // is the warning.
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int i = 0;
            // The key repeats every five characters, so index 3 uses 124 and index 6 uses 118.
            while (i < chars.length) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 52;
                        break;
                    case 1:
                        key = 118;
                        break;
                    case 2:
                        key = 99;
                        break;
                    case 3:
                        key = 124;
                        break;
                    default:
                        key = 19;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
                i++;
            }
            strings[n] = new String(chars).intern();
        }
    }

    VariantTask(VariantRefreshTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (Apptimize.logInterceptor != null) {
            // A true result from intercept ends the task, so no selection is made.
            if (Apptimize.logInterceptor.intercept(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, strings[1])) {
                return;
            }
        }
        if (Apptimize.instance == null) {
            Logger.warn(Apptimize.TAG, strings[0]);
        } else {
            Apptimize.instance.getStore().select(this.owner.variantId);
        }
    }
}
