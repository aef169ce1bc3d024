/*
 * Keeps a task row's predecessors in sheet order.
 */
package com.brabeza;

import java.util.LinkedList;
import java.util.List;

/**
 * The predecessors of a task row.
 */
class PredecessorList {
    private final List<PredecessorEntry> entries = new LinkedList<PredecessorEntry>();

    List<PredecessorEntry> getEntries() {
        // Returns the live list; ProjectData adds entries to it.
        return this.entries;
    }
}
