/*
 * Holds one parsed predecessor of a task row.
 */
package com.brabeza;

/**
 * One predecessor of a task row: the predecessor's ID and the MPXJ RelationType value of the link.
 */
class PredecessorEntry {
    private final Integer taskId;

    /**
     * Stored as RelationType.getValue(); it is FINISH_START when the sheet gives no code.
     */
    private final int type;

    PredecessorEntry(final Integer taskId, final int type) {
        this.taskId = taskId;
        this.type = type;
    }

    Integer getTaskId() {
        return this.taskId;
    }

    int getType() {
        return this.type;
    }
}
