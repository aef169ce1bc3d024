/*
 * Each constant builds a one-row filter that tests one field against one value.
 */
package com.brabeza;

import java.util.LinkedList;

/**
 * Built-in task filters, made by name when an SPP project names one that its file doesn't hold.
 */
enum FilterType {
    /**
     * Boolean.TRUE is tested against the critical and milestone flags.
     */
    CRITICAL("Critical", CustomField.CRITICAL, FilterOperator.EQUALS, Boolean.TRUE),
    MILESTONES("Milestones", CustomField.MILESTONE, FilterOperator.EQUALS, Boolean.TRUE),
    /**
     * 100.0 is a Double, the value the percent-complete field is tested against.
     */
    COMPLETED("Completed Tasks", CustomField.PERCENT_COMPLETE, FilterOperator.EQUALS, 100.0),
    INCOMPLETE("Incomplete Tasks", CustomField.PERCENT_COMPLETE, FilterOperator.IS_LESS_THAN, 100.0);

    private final String name;

    private final int fieldId;

    private final FilterOperator operator;

    private final Object value;

    FilterType(final String name, final int fieldId, final FilterOperator operator, final Object value) {
        this.name = name;
        this.fieldId = fieldId;
        this.operator = operator;
        this.value = value;
    }

    String getName() {
        return this.name;
    }

    LinkedList<FilterItem> getListFilterCriteria() {
        final LinkedList<FilterItem> items = new LinkedList<FilterItem>();
        // Builds a new list on each call, holding one AND row with no upper bound and no compared
        // field, so callers may change it freely.
        items.add(new FilterItem(this.fieldId, this.operator, this.value, null, CustomField.NONE, true));
        return items;
    }
}
