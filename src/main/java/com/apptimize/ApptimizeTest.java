/*
 * Subclasses record their outcome in fields, as ExampleActivity.Checkout does.
 */
package com.apptimize;

/**
 * A code-block test: baseline() plus public no-argument variant methods named by the server.
 */
public abstract class ApptimizeTest {
    public abstract void baseline();
}
