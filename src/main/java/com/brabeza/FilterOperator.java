/*
 * Names the filter tests, each constant bound to the MPXJ TestOperator of the same name.
 */
package com.brabeza;

import net.sf.mpxj.TestOperator;

/**
 * How a filter row tests its field.
 */
public enum FilterOperator {
    IS_ANY_VALUE(TestOperator.IS_ANY_VALUE),
    EQUALS(TestOperator.EQUALS),
    DOES_NOT_EQUAL(TestOperator.DOES_NOT_EQUAL),
    IS_GREATER_THAN(TestOperator.IS_GREATER_THAN),
    IS_LESS_THAN(TestOperator.IS_LESS_THAN),
    IS_WITHIN(TestOperator.IS_WITHIN),
    CONTAINS(TestOperator.CONTAINS),
    DOES_NOT_CONTAIN(TestOperator.DOES_NOT_CONTAIN);

    private final TestOperator type;

    FilterOperator(final TestOperator type) {
        this.type = type;
    }

    /**
     * Returns the bound MPXJ operator, which is fixed for each constant.
     */
    TestOperator getType() {
        return this.type;
    }
}
