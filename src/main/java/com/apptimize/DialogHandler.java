package com.apptimize;

import android.app.Dialog;

import java.lang.reflect.Method;
import java.util.Iterator;

class DialogHandler extends MethodHook {
    private static final String messageFormat = decode("\u0002\u001a \u0014I-K\u0019VS\u0012*H\u0006\u0005\u0017d)W\u0002;\u0017V52D\u0018VS\u001d|");
    final DialogTracker tracker;

    DialogHandler(DialogTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onInvoke(Method method, Object obj, Object[] args) {
        int flag = ViewTrackerFactory.instanceCount;
        if (!(obj instanceof Dialog)) {
            Logger.error(DialogTracker.TAG, String.format(messageFormat, new Object[]{obj}));
            return;
        }
        for (Iterator iterator = this.tracker.listeners.iterator(); iterator.hasNext();) {
            ViewEventListener listener = (ViewEventListener) iterator.next();
            listener.onViewUnbound(new ValueWrapper(obj));
            if (flag != 0) {
                break;
            }
        }
    }

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String s) {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 25;
                    break;
                case 1:
                    mask = 66;
                    break;
                case 2:
                    mask = 78;
                    break;
                case 3:
                    mask = 37;
                    break;
                default:
                    mask = 15;
                    break;
            }
            cs[i] = (char) (cs[i] ^ mask);
        }
        return new String(cs).intern();
    }
}
