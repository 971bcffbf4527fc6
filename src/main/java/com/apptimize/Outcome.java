/*
 * Three constants for a result that takes one of three cases.
 */
package com.apptimize;

/**
 * A three-way result.
 */
enum Outcome {
    FIRST_CASE, SECOND_CASE, THIRD_CASE
}
