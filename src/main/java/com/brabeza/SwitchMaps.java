/*
 * STANDARD keeps the array default 0, so only CUSTOM maps to case 1.
 */
package com.brabeza;

/**
 * Case numbers of the switch over {@link CustomField.Kind} in applyFilters, by ordinal.
 */
class SwitchMaps {
    static final int[] kindIndex = new int[CustomField.Kind.values().length];

    static {
        kindIndex[CustomField.Kind.CUSTOM.ordinal()] = 1;
    }
}
