package com.apptimize;

import java.lang.reflect.Method;

class InvocationTrackingHandler extends MethodHook {
    private static final String MESSAGE = decode("\u0015G\u0011@\u0002\u00064N\u0007JU#/TGRSG&O\u000b[\\\u001d'\u0015");
    final InvocationMonitor monitor;

    InvocationTrackingHandler(InvocationMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onInvoke(Method method, Object receiver, Object[] args) {
        this.monitor.handleInvocation();
        this.monitor.config.getEventTracker().track(EventType.INVOCATION_TRACKED);
        Logger.warn(InvocationMonitor.TAG, MESSAGE);
    }

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String s) {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 3;
                    break;
                case 1:
                    mask = 126;
                    break;
                case 2:
                    mask = 4;
                    break;
                case 3:
                    mask = 77;
                    break;
                default:
                    mask = 13;
                    break;
            }
            cs[i] = (char) (cs[i] ^ mask);
        }
        return new String(cs).intern();
    }
}
