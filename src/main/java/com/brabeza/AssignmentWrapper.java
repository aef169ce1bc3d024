/*
 * Wraps an MPXJ assignment with its work in hours; the task and resource wrappers are linked after
 * construction.
 */
package com.brabeza;

import net.sf.mpxj.ResourceAssignment;

/**
 * The assignment of a resource to a task, linked to both.
 */
public class AssignmentWrapper {
    public AssignmentWrapper(final ResourceAssignment assignment, final ProjectImporter project) {
        this.assignment = assignment;
        // Read once, in hours by the task file's header; no work gives 0.
        this.work = new NumberValue(ResourceWrapper.hours(assignment.getWork(), assignment.getTask().getParentFile().getProjectHeader()));
    }

    void setTask(final TaskWrapper task) {
        this.task = task;
    }

    void setResource(final ResourceWrapper resource) {
        this.resource = resource;
    }

    /**
     * @return the work of this assignment, in hours.
     */
    NumberValue getWork() {
        return this.work;
    }

    @Override
    public boolean equals(final Object other) {
        // Equality follows the identity of the wrapped MPXJ assignment, which the addAssignment
        // methods rely on to add it once.
        return other instanceof AssignmentWrapper && ((AssignmentWrapper) other).assignment == this.assignment;
    }

    @Override
    public int hashCode() {
        return this.assignment.hashCode();
    }

    private final ResourceAssignment assignment;

    private final NumberValue work;

    TaskWrapper task;

    ResourceWrapper resource;
}
