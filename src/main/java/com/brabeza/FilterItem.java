/*
 * Holds one filter row in package-visible fields that the constructor fills and later code may
 * change.
 */
package com.brabeza;

/**
 * One row of a task filter: a field tested against a value, or against another field when no value is given.
 */
public class FilterItem {
    /** The row that lets every task pass. */
    static final FilterItem ROOT = new FilterItem(CustomField.NAME, FilterOperator.IS_ANY_VALUE, null, null, CustomField.NONE, true);

    int fieldId;

    /**
     * Either a plain value or a ConstantValue wrapper; the constructor stores both the same way.
     */
    Object value;

    Object value2;

    int valueFieldId;

    FilterOperator operator;

    boolean logicalAnd;

    /**
     * @param fieldId the {@link CustomField} id of the tested field
     * @param value the value, or a {@link ConstantValue}; null to test against valueFieldId
     * @param value2 the upper bound for IS_WITHIN, else null
     * @param valueFieldId the id of the field to compare with, or {@link CustomField#NONE}
     * @param logicalAnd whether this row joins the rows before it with AND, else OR
     */
    public FilterItem(final int fieldId, final FilterOperator operator, final Object value, final Object value2, final int valueFieldId, final boolean logicalAnd) {
        this.fieldId = fieldId;
        this.operator = operator;
        this.value = value;
        this.value2 = value2;
        this.valueFieldId = valueFieldId;
        this.logicalAnd = logicalAnd;
    }
}
