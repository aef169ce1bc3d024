/*
 * Holds one constant for a filter row, returned unchanged by getValue.
 */
package com.brabeza;

/**
 * A constant in a filter row.
 */
public class ConstantValue {
    private final Object value;

    public ConstantValue(final Object value) {
        this.value = value;
    }

    Object getValue() {
        return this.value;
    }
}
