/*
 * Pairs the wrapper of a predecessor task with the MPXJ relation that links the two tasks.
 */
package com.brabeza;

import net.sf.mpxj.Duration;
import net.sf.mpxj.Relation;
import net.sf.mpxj.RelationType;

/**
 * One predecessor of a task, with the type and lag of the link.
 */
public class PredecessorRef {
    private final TaskWrapper task;

    private final Relation relation;

    PredecessorRef(final TaskWrapper task, final Relation relation) {
        this.task = task;
        this.relation = relation;
    }

    public TaskWrapper getTask() {
        return this.task;
    }

    public RelationType getType() {
        // Type and lag are read from the relation on each call, not copied.
        return this.relation.getType();
    }

    Duration getLag() {
        return this.relation.getLag();
    }
}
