/*
 * Indexes TaskWrapper objects in display order, by unique ID and by MPXJ Task, and keeps a per-ID
 * visibility map. Static helpers let other classes reach the private visibility methods and the
 * raw task list. ProjectWrapper.applyFilter uses them to write visibility.
 */
package com.brabeza;

import java.util.HashMap;
import java.util.LinkedList;

import net.sf.mpxj.Task;

import org.jetbrains.annotations.NotNull;

class TaskIndex {
    public TaskIndex(final ProjectImporter project) {
        this.project = project;
        this.tasks = new LinkedList<TaskWrapper>();
        this.tasksById = new HashMap<Integer, TaskWrapper>();
        this.tasksByTask = new HashMap<Task, TaskWrapper>();
        this.visibility = new HashMap<Integer, Boolean>();
    }

    /**
     * Duplicates are not checked: adding the same wrapper twice lists it twice, while the maps
     * keep the latest entry.
     */
    void add(final TaskWrapper task) {
        this.tasks.add(task);
        this.tasksById.put(task.getUniqueId(), task);
        this.tasksByTask.put(task.getTask(), task);
    }

    /**
     * Inserts list directly after target and keeps its order; a null target adds nothing. If
     * target is absent, indexOf gives -1, so the list goes to the front at index 0.
     */
    void addAfter(final TaskWrapper target, final LinkedList<TaskWrapper> list) {
        final int flag = TaskWrapper.flag;
        if (target != null) {
            this.tasks.addAll(this.tasks.indexOf(target) + 1, list);
            for (final TaskWrapper wrapper : list) {
                this.tasksById.put(wrapper.getUniqueId(), wrapper);
                this.tasksByTask.put(wrapper.getTask(), wrapper);
                if (flag != 0) {
                    break;
                }
            }
        }
    }

    TaskWrapper getByTask(final Task task) {
        return this.tasksByTask.containsKey(task) ? this.tasksByTask.get(task) : null;
    }

    LinkedList<TaskWrapper> getTasks() {
        return this.tasks;
    }

    TaskWrapper getById(final Integer id) {
        return this.tasksById.get(id);
    }

    /**
     * Only SPP sources consult the map, where a missing entry counts as hidden; every other source
     * reports all tasks visible.
     */
    private boolean isVisible(@NotNull final Integer id) {
        final Boolean visible = this.visibility.get(id);
        if (ProjectImporter.readSourceType(this.project) == ProjectSourceType.SPP) {
            return visible != null && visible;
        }
        return true;
    }

    private void setVisible(@NotNull final Integer id, final boolean visible) {
        this.visibility.put(id, visible);
    }

    static boolean isVisible(final TaskIndex index, final Integer id) {
        return index.isVisible(id);
    }

    /**
     * Returns the live backing list, so changes made through it affect this index.
     */
    static LinkedList getTasks(final TaskIndex index) {
        return index.tasks;
    }

    static void setVisible(final TaskIndex index, final Integer id, final boolean visible) {
        index.setVisible(id, visible);
    }

    private LinkedList<TaskWrapper> tasks;

    private HashMap<Integer, TaskWrapper> tasksById;

    private HashMap<Task, TaskWrapper> tasksByTask;

    private HashMap<Integer, Boolean> visibility;

    final ProjectImporter project;
}
