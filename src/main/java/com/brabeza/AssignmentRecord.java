/*
 * Pairs a task row with a resource row as read from the Assignments sheet.
 */
package com.brabeza;

/**
 * One assignment row of an imported sheet: a task and a resource.
 */
class AssignmentRecord {
    /**
     * Null when the row's task ID matches no task row; the resource is null in the same way.
     */
    private final TaskRecord taskRef;

    private final ResourceRecord resource;

    AssignmentRecord(final TaskRecord taskRef, final ResourceRecord resource) {
        this.taskRef = taskRef;
        this.resource = resource;
    }

    TaskRecord getTaskRef() {
        return this.taskRef;
    }

    ResourceRecord getResource() {
        return this.resource;
    }
}
