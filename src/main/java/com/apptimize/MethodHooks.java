package com.apptimize;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in: hooking a method needs a device's runtime, so here hooks are only kept, and run when
 * {@link #invoked} reports a call of their method, as that runtime would.
 */
class MethodHooks {
    private static final Map<Method, List<MethodHook>> hooks = new ConcurrentHashMap<>();

    static void hook(Method method, MethodHook hook) {
        hooks.computeIfAbsent(method, m -> new CopyOnWriteArrayList<>()).add(hook);
    }

    static void invoked(Method method, Object receiver, Object... args) {
        for (MethodHook hook : hooks.getOrDefault(method, new CopyOnWriteArrayList<>())) {
            hook.onInvoke(method, receiver, args);
        }
    }
}
