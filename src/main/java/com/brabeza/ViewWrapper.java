/*
 * Wraps a Gantt chart view so callers can read its name, and turns a list of views into a map from
 * name to view. Only the view is kept; the task IDs and project passed to the constructor are not
 * stored.
 */
package com.brabeza;

import java.util.HashMap;
import java.util.List;

import net.sf.mpxj.View;
import net.sf.mpxj.mpp.GanttChartView;

/**
 * A Gantt view of a loaded project.
 */
public class ViewWrapper {
    public ViewWrapper(final GanttChartView view, final List<Integer> taskIds, final ProjectImporter project) {
        this.view = view;
    }

    /**
     * @return the views by name, the first of each name.
     */
    static HashMap<String, View> indexByName(final List<View> views) {
        final HashMap<String, View> index = new HashMap<String, View>();
        for (final View view : views) {
            // The containsKey check keeps the first view of each name; later views with the same
            // name are dropped. A view with a null name is stored under the null key, which
            // HashMap allows.
            if (!index.containsKey(view.getName())) {
                index.put(view.getName(), view);
            }
        }
        return index;
    }

    public String getName() {
        return this.view.getName();
    }

    private final GanttChartView view;
}
