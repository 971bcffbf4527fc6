/*
 * Tells a batch of fetches to go on with the rest after one of them fails.
 */
package com.apptimize;

/**
 * What a batch of fetches does when one of them fails.
 */
enum FailurePolicy {
    CONTINUE
}
