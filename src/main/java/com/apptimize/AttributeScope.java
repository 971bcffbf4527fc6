/*
 * Each scope carries a KeyQualifier; the only scope, DEFAULT, maps to KeyQualifier.DEFAULT.
 */
package com.apptimize;

/**
 * Namespace of the user attributes, kept under its key qualifier.
 */
public enum AttributeScope {
    DEFAULT(KeyQualifier.DEFAULT);

    final KeyQualifier qualifier;

    AttributeScope(KeyQualifier qualifier) {
        this.qualifier = qualifier;
    }
}
