package com.apptimize;

import java.lang.reflect.Method;

/**
 * Stand-in: hooking a method needs a device's runtime, so here hooks are accepted and never installed.
 */
class MethodHooks {
    static void hook(Method method, MethodHook hook) {
    }
}
