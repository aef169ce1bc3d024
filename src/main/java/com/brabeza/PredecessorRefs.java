/*
 * Collects predecessor references in the order the task's relations list them.
 */
package com.brabeza;

import java.util.LinkedList;

/**
 * The predecessors of a task.
 */
public class PredecessorRefs {
    private final LinkedList<PredecessorRef> refs = new LinkedList<PredecessorRef>();

    public LinkedList<PredecessorRef> getRefs() {
        return this.refs;
    }
}
