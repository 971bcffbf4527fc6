/*
 * Sends a user id to an EntryManager when the owner's provider is active. Otherwise the id is
 * recorded with the owner's dispatcher under a fixed label, which the static initializer decodes
 * once.
 */
package com.apptimize;

class SendUserIdTask extends DebugFlags {
    final EntryManager manager;
    final String userId;
    private static final String label;

    static {
        // Decode the string constant with a five-value rolling XOR key
        char[] chars = "".toCharArray();
        int i = 0;
        // The key repeats every five characters, so index 2 uses 84 and index 9 uses 64.
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 121;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 64;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        label = new String(chars).intern();
    }

    SendUserIdTask(EntryManager entryManager, String userId) {
        this.manager = entryManager;
        this.userId = userId;
    }

    @Override
    public void run() {
        if (this.manager.owner.environment.getProvider().isActive()) {
            // The manager is made ready before its user id is updated.
            EntryManager.ensureReady(this.manager);
            EntryManager.updateUserId(this.manager, this.userId);
            // With mode zero the active path ends here. Any other mode also records the id with
            // the dispatcher, as the inactive path does.
            if (RuntimeFlags.mode == 0) {
                return;
            }
        }
        this.manager.owner.dispatcher.record(label, this.userId);
    }
}
