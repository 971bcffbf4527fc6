package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

class ViewClickHandler extends MethodHook {
    private static final String[] messages = new String[]{decode("\u001bU\nq \r\u0007\u0001O\u0003H"), decode("\u0000P\f`\u0019\u0011\r\u001eU\tpS\u0010UO\u0014smO\u0014BOv")};
    final ClickTracker clickTracker;

    private ViewClickHandler(ClickTracker clickTracker) {
        this.clickTracker = clickTracker;
    }

    ViewClickHandler(ClickTracker clickTracker, AccessMarker marker) {
        this(clickTracker);
    }

    @Override
    public void onInvoke(Method method, Object view, Object[] args) {
        if (!(view instanceof View)) {
            Logger.error(ClickTracker.TAG, String.format(messages[1], view));
            return;
        }
        CallVerifier wrapper = this.clickTracker.viewRegistry.findWrapper((View) view);
        if (wrapper == null) {
            Logger.debug(ClickTracker.TAG, messages[0] + view);
        } else {
            this.clickTracker.executor.post(new ViewClickTask(this, wrapper));
        }
    }

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String s) {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 76;
                    break;
                case 1:
                    mask = 13;
                    break;
                case 2:
                    mask = 66;
                    break;
                case 3:
                    mask = 84;
                    break;
                default:
                    mask = 113;
                    break;
            }
            cs[i] = (char) (cs[i] ^ mask);
        }
        return new String(cs).intern();
    }
}
