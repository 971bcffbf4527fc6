/*
 * A callback that receives the method, the receiver and the call's arguments on each invocation.
 */
package com.apptimize;

import java.lang.reflect.Method;

/** A callback that runs each time the method it is hooked on is invoked. */
abstract class MethodHook {
    public abstract void onInvoke(Method method, Object receiver, Object[] args);
}
