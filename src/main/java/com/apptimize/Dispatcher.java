/*
 * record receives a bound name and its call arguments as varargs.
 */
package com.apptimize;

/** Calls a method of a target object by the name it was bound under (see DispatcherBuilder). */
interface Dispatcher {
    String TAG = Dispatcher.class.getSimpleName();

    void record(String name, Object... args);
}
