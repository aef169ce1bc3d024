/*
 * Wraps an MPXJ task for a loaded project and links it to other wrappers in separate passes.
 * setChildTasks stores the child tasks, and resolveHierarchy later turns them into parent and
 * child links. bindPredecessors builds the predecessor references, and addAssignment collects
 * assignments. The linking passes look wrappers up through the project, and a task for which the
 * project returns no wrapper is skipped. getField then answers from these links and from the MPXJ
 * task.
 */
package com.brabeza;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import net.sf.mpxj.Relation;
import net.sf.mpxj.SubProject;
import net.sf.mpxj.Task;

/**
 * A task of a loaded project, with its place in the outline, its assignments and its predecessors.
 */
public class TaskWrapper {
    static int flag = 0;

    static int mode = 0;

    public TaskWrapper(final Task task, final int uniqueIdOffset, final ProjectImporter project) {
        this.task = task;
        this.project = project;
        // Unique ID and WBS are copied here and can be replaced later without touching the MPXJ
        // task.
        this.uniqueId = task.getUniqueID();
        this.wbs = task.getWBS();
    }

    public Task getTask() {
        return this.task;
    }

    public Integer getUniqueId() {
        return this.uniqueId;
    }

    void setUniqueId(final Integer uniqueId) {
        this.uniqueId = uniqueId;
    }

    Date getStartDate() {
        return this.task.getStart();
    }

    Date getFinishDate() {
        return this.task.getFinish();
    }

    public String getWbs() {
        return this.wbs;
    }

    void setWbs(final String wbs) {
        this.wbs = wbs;
    }

    /**
     * Sets the outline level of the task that holds this one, for a task of a sub-project.
     */
    void setLevel(final Integer level) {
        // getField adds this to the task's own level, so 2 here with MPXJ level 3 gives 5.
        this.level = level;
    }

    /**
     * Links this task below its parent, both ways, once.
     */
    void addParent(final TaskWrapper parent) {
        if (parent == null) {
            return;
        }
        // Each call overwrites the parent; contains keeps one entry per child in a parent's list,
        // comparing wrappers by identity since equals isn't overridden.
        this.parent = parent;
        if (!parent.children.contains(this)) {
            parent.children.add(this);
        }
    }

    void setChildTasks(final List<Task> childTasks) {
        // Copied, so later changes to the caller's list don't reach this task.
        this.childTasks = new LinkedList<Task>(childTasks);
    }

    /**
     * Links the wrappers of the child tasks below this one.
     */
    void resolveHierarchy(final ProjectImporter project) {
        for (final Task child : this.childTasks) {
            final TaskWrapper wrapper = project.getTaskWrapper(child);
            // A child with no wrapper in the project stays unlinked.
            if (wrapper != null) {
                wrapper.addParent(this);
            }
        }
    }

    void setSubProject(final SubProject subProject) {
        this.subprojectSource = subProject;
    }

    /**
     * @return the sub-project that this task inserts, null for a plain task.
     */
    public SubProject getSubprojectSource() {
        return this.subprojectSource;
    }

    /**
     * @return the project that holds this task.
     */
    ProjectImporter getSubproject() {
        return this.project;
    }

    void addAssignment(final AssignmentWrapper assignment) {
        if (!this.assignments.contains(assignment)) {
            this.assignments.add(assignment);
        }
    }

    /**
     * Builds the predecessor references from the MPXJ predecessor relations of the task.
     */
    void bindPredecessors(final ProjectImporter project) {
        // Starts from a new list, so a second call rebuilds the references instead of adding to
        // them.
        this.predecessors = new PredecessorRefs();
        final List<Relation> relations = this.task.getPredecessors();
        // A null relation list counts as empty.
        for (final Relation relation : relations == null ? new LinkedList<Relation>() : relations) {
            // The relation's target task is looked up; one without a wrapper is left out.
            final TaskWrapper predecessor = project.getTaskWrapper(relation.getTargetTask());
            if (predecessor != null) {
                this.predecessors.getRefs().add(new PredecessorRef(predecessor, relation));
            }
        }
    }

    /**
     * @return whether the task of the given unique id may follow this one.
     */
    boolean accepts(final Integer uniqueId) {
        // False only for this task's own unique ID, so a task never accepts itself.
        return !this.uniqueId.equals(uniqueId);
    }

    void bind(final ProjectImporter project) {
        this.project = project;
    }

    /**
     * @param id a field id of {@link CustomField}
     * @return the value of that field for this task
     */
    public Object getField(final int id) {
        switch (id) {
            case CustomField.RESOURCE_NAMES: {
                final StringBuilder names = new StringBuilder();
                // Each assignment's resource wrapper must already be set. Names that are null or
                // empty are skipped and the rest are joined by ", ", so A, an empty name and B
                // give "A, B".
                for (final AssignmentWrapper assignment : this.assignments) {
                    final String name = assignment.resource.getName();
                    if (name != null && name.length() > 0) {
                        names.append(names.length() > 0 ? ", " : "").append(name);
                    }
                }
                return names.toString();
            }
            case CustomField.OUTLINE_LEVEL:
                return this.level + this.task.getOutlineLevel();
            case CustomField.PREDECESSORS:
                // Null until bindPredecessors has run.
                return this.predecessors;
            case CustomField.OUTLINE_NUMBER:
                return this.task.getOutlineNumber();
            default:
                // Every other id, NAME and WBS included, gives null.
                return null;
        }
    }

    private final Task task;

    private ProjectImporter project;

    private Integer uniqueId;

    private String wbs;

    private Integer level = 0;

    private List<Task> childTasks = new LinkedList<Task>();

    private SubProject subprojectSource;

    private PredecessorRefs predecessors;

    final LinkedList<AssignmentWrapper> assignments = new LinkedList<AssignmentWrapper>();

    TaskWrapper parent;

    final LinkedList<TaskWrapper> children = new LinkedList<TaskWrapper>();
}
