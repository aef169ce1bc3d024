/*
 * Keeps MPXJ filters keyed by ID and by name so that tasks can be tested against a named filter.
 * passesFilter counts a task as passing in several cases: the filter name is unknown, the criteria
 * operator is IS_ANY_VALUE, or evaluation throws NullPointerException or
 * IndexOutOfBoundsException. Otherwise the result of the filter's evaluate is returned.
 */
package com.brabeza;

import java.util.HashMap;
import java.util.List;

import net.sf.mpxj.Filter;
import net.sf.mpxj.GenericCriteria;
import net.sf.mpxj.TestOperator;

public class FilterRegistry {
    final ProjectImporter project;

    public FilterRegistry(final ProjectImporter project) {
        this.project = project;
        this.filtersById = new HashMap<Integer, Filter>();
        this.filtersByName = new HashMap<String, Filter>();
    }

    /**
     * Registers filters in list order, so a later filter with the same ID or name replaces an
     * earlier one; a non-zero TaskWrapper.flag stops after the first.
     */
    void registerAll(final List filters) {
        final int flag = TaskWrapper.flag;
        for (final Object filter : filters) {
            this.register((Filter) filter);
            if (flag != 0) {
                break;
            }
        }
    }

    void register(final Filter filter) {
        this.filtersById.put(filter.getID(), filter);
        this.filtersByName.put(filter.getName(), filter);
    }

    public boolean passesFilter(final TaskWrapper task, final String filterName) {
        final Filter filter = this.filtersByName.get(filterName);
        if (null == filter) {
            return true;
        }
        try {
            final GenericCriteria criteria = filter.getCriteria();
            // Operators are compared by numeric code, and an IS_ANY_VALUE criteria short-circuits,
            // so evaluate is never called for it.
            final boolean allowAny = criteria.getOperator().getValue() == TestOperator.IS_ANY_VALUE.getValue();
            return allowAny || filter.evaluate(task.getTask(), null);
        } catch (NullPointerException exception) {
            return true;
        } catch (IndexOutOfBoundsException exception) {
            return true;
        }
    }

    boolean hasFilter(final String filterName) {
        return this.filtersByName.containsKey(filterName);
    }

    private HashMap<Integer, Filter> filtersById;

    private HashMap<String, Filter> filtersByName;
}
