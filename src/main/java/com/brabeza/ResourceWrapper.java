/*
 * Wraps an MPXJ resource with a replaceable unique ID, its work in hours and the assignment
 * wrappers linked to it. The ID and name read through to the resource, while the unique ID and
 * work are taken once at construction.
 */
package com.brabeza;

import java.util.LinkedList;

import net.sf.mpxj.Duration;
import net.sf.mpxj.ProjectHeader;
import net.sf.mpxj.Resource;
import net.sf.mpxj.TimeUnit;

/**
 * A resource of a loaded project, with its assignments.
 */
public class ResourceWrapper {
    public ResourceWrapper(final Resource resource, final ProjectImporter project) {
        this.resource = resource;
        this.uniqueId = resource.getUniqueID();
        this.work = new NumberValue(hours(resource.getWork(), resource.getParentFile().getProjectHeader()));
    }

    /**
     * @return the amount of a work duration in hours, 0 for none.
     */
    static double hours(final Duration work, final ProjectHeader header) {
        // Converts with the header's working time, so 2 days at 8 hours a day give 16.0.
        return work == null ? 0 : work.convertUnits(TimeUnit.HOURS, header).getDuration();
    }

    Resource getResource() {
        return this.resource;
    }

    Integer getId() {
        return this.resource.getID();
    }

    Integer getUniqueId() {
        return this.uniqueId;
    }

    void setUniqueId(final Integer uniqueId) {
        // Replaces only the wrapper's copy; the MPXJ resource keeps its own unique ID.
        this.uniqueId = uniqueId;
    }

    public String getName() {
        return this.resource.getName();
    }

    String getInitials() {
        return this.resource.getInitials();
    }

    public String getGroup() {
        return this.resource.getGroup();
    }

    /**
     * @return the work of this resource, in hours.
     */
    NumberValue getWork() {
        return this.work;
    }

    /**
     * Returns the live list, so callers see later additions.
     */
    public LinkedList<AssignmentWrapper> getAssignments() {
        return this.assignments;
    }

    void addAssignment(final AssignmentWrapper assignment) {
        // contains uses AssignmentWrapper equality, so the same MPXJ assignment is listed once.
        if (!this.assignments.contains(assignment)) {
            this.assignments.add(assignment);
        }
    }

    /**
     * @return how many tasks the resource is assigned to in its own file, linked here or not.
     */
    Integer getRefCount() {
        return this.resource.getTaskAssignments().size();
    }

    private final Resource resource;

    private Integer uniqueId;

    private final NumberValue work;

    private final LinkedList<AssignmentWrapper> assignments = new LinkedList<AssignmentWrapper>();
}
