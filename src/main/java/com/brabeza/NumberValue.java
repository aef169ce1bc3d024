/*
 * Holds a double that several owners can share, so a setValue through one holder is seen through
 * every reference to it.
 */
package com.brabeza;

/**
 * A number that can be read and replaced: a resource's or an assignment's work, a task record's duration.
 */
class NumberValue {
    private double value;

    NumberValue(final double value) {
        this.value = value;
    }

    double getValue() {
        return this.value;
    }

    void setValue(final double value) {
        this.value = value;
    }
}
