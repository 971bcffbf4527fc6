/*
 * Keeps a shared registry that maps methods to lists of hooks. hook fills the registry, and
 * invoked runs a method's hooks in the order they were registered each time a call is reported.
 * forward registers two hooks on Dialog, so that a listener learns of dialogs being shown and
 * dismissed.
 */
package com.apptimize;

import android.app.Dialog;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in: hooking a method needs a device's runtime, so here hooks are only kept, and run when
 * {@link #invoked} reports a call of their method, as that runtime would. As the source of object events, it hooks a
 * dialog's show and dismiss for each listener handed to it.
 */
class MethodHooks implements ListenerForwarder {
    /**
     * Static and concurrent, so hooks added from any thread are seen everywhere; each list is
     * copy-on-write, so a hook can be added while invoked is iterating over that list.
     */
    private static final Map<Method, List<MethodHook>> hooks = new ConcurrentHashMap<>();

    static void hook(Method method, MethodHook hook) {
        hooks.computeIfAbsent(method, m -> new CopyOnWriteArrayList<>()).add(hook);
    }

    static void invoked(Method method, Object receiver, Object... args) {
        // A method with no hooks falls back to an empty list, so nothing runs.
        for (MethodHook hook : hooks.getOrDefault(method, new CopyOnWriteArrayList<>())) {
            hook.onInvoke(method, receiver, args);
        }
    }

    /** A dialog shown is tied to its activity, tracked with its window's view and shown; one dismissed is removed. */
    @Override
    public void forward(final ViewListener listener) {
        // Each call adds a new pair of hooks, so forwarding the same listener twice makes it hear
        // every show and dismiss twice.
        try {
            hook(Dialog.class.getMethod("show"), new MethodHook() {
                @Override
                public void onInvoke(Method method, Object receiver, Object[] args) {
                    Dialog dialog = (Dialog) receiver;
                    // The listener first learns the owner activity, which getOwnerActivity may
                    // return as null, then the decor view, and only then that the dialog changed.
                    listener.onActivityEvent(dialog, dialog.getOwnerActivity());
                    listener.onViewEvent(dialog, dialog.getWindow().getDecorView());
                    listener.onObjectChanged(dialog);
                }
            });
            hook(Dialog.class.getMethod("dismiss"), new MethodHook() {
                @Override
                public void onInvoke(Method method, Object receiver, Object[] args) {
                    listener.onObjectRemoved(receiver);
                }
            });
        } catch (NoSuchMethodException e) {
            Logger.warn(MethodHooks.class.getSimpleName(), e.getMessage(), e);
        }
    }
}
