/*
 * Maps operator names from condition JSON onto constants, requiring an exact match with the
 * constant name and returning UNKNOWN for any other name.
 */
package com.apptimize;

/**
 * The operator of a targeting condition; its name is the one in the condition JSON.
 */
enum Operator {
    EQUAL, COMP_NE, MATCHES_REGEX, MATCHES_REGEX_NOT, GREATER_THAN, GREATER_THAN_OR_EQUAL, LESS_THAN,
    LESS_THAN_OR_EQUAL, DOES_EXIST, FILTER_SCREEN, ANY_EQUAL, NONE_EQUAL, INTERSECTS, AND, OR, NOT, NOR, XOR,
    PROPERTY_IS_MISSING, PROPERTY_IS_NOT_MISSING, PROPERTY_CONTAINS, PROPERTY_DOES_NOT_CONTAIN,
    PROPERTY_VALUE_IS_NUMBER, PROPERTY_VALUE_IS_STRING, UNKNOWN;

    /**
     * A linear scan over all constants. For example, "EQUAL" gives EQUAL, while "equal" or null
     * gives UNKNOWN.
     */
    static Operator fromString(String name) {
        for (Operator operator : values()) {
            if (operator.name().equals(name)) {
                return operator;
            }
        }
        return UNKNOWN;
    }
}
