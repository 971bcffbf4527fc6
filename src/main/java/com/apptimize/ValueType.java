/*
 * Closed set of operand kinds by which condition operators are classified.
 */
package com.apptimize;

/**
 * The kind of operand a condition's operator takes.
 */
enum ValueType {
    SCALAR, MAP, LIST, STRING_SET, COMPOUND, PROPERTY, UNKNOWN
}
