/*
 * Adds an entry to an EntryManager from a builder and a flusher when the owner's provider is
 * active. Otherwise the pair is recorded with the owner's dispatcher under a fixed label. The
 * label is decoded once, in the static initializer, before any instance runs.
 */
package com.apptimize;

class EntryFlushTask extends DebugFlags {
    final EntryBuilder entryBuilder;
    final EntryFlusher entryFlusher;
    final EntryManager manager;
    private static final String label;

    static {
        // Decode the string constant with a five-value rolling XOR key
        char[] chars = "".toCharArray();
        // The key choice repeats every five characters, so index 7 takes the remainder-2 key, 39,
        // and index 10 starts again at 32.
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 49;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        label = new String(chars).intern();
    }

    EntryFlushTask(EntryManager entryManager, EntryBuilder entryBuilder, EntryFlusher entryFlusher) {
        this.manager = entryManager;
        this.entryBuilder = entryBuilder;
        this.entryFlusher = entryFlusher;
    }

    @Override
    public void run() {
        if (this.manager.owner.environment.getProvider().isActive()) {
            // The manager is made ready before the entry is added.
            EntryManager.ensureReady(this.manager);
            EntryManager.addEntry(this.manager, this.entryBuilder, this.entryFlusher);
            // With mode zero the active path ends here. With any other mode it also falls through
            // and records the pair with the dispatcher, just as the inactive path does.
            if (RuntimeFlags.mode == 0) {
                return;
            }
        }
        this.manager.owner.dispatcher.record(label, this.entryBuilder, this.entryFlusher);
    }
}
