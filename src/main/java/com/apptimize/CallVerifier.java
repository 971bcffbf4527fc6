/*
 * Declares the lifecycle callbacks a Trackable verifier must offer, plus verify, which takes a
 * ValueBinding and the Method to check against it.
 */
package com.apptimize;

import java.lang.reflect.Method;

public interface CallVerifier
    extends Trackable
{
    void onStart();
    void onStop();
    void attach(Trackable parent, Integer index);
    void onDestroy();
    <S, T, V> void verify(ValueBinding<S, T, V> binding, Method method);
    void onInit();
    void onFinish();
    void freeze();
}
