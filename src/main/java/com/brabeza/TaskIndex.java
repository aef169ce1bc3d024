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

    void add(final TaskWrapper task) {
        this.tasks.add(task);
        this.tasksById.put(task.getUniqueId(), task);
        this.tasksByTask.put(task.getTask(), task);
    }

    void addAfter(final TaskWrapper t, final LinkedList<TaskWrapper> list) {
        final int acc = TaskWrapper.flag;
        if (t != null) {
            this.tasks.addAll(this.tasks.indexOf(t) + 1, list);
            for (final TaskWrapper wrapper : list) {
                this.tasksById.put(wrapper.getUniqueId(), wrapper);
                this.tasksByTask.put(wrapper.getTask(), wrapper);
                if (acc != 0) {
                    break;
                }
            }
        }
    }

    TaskWrapper getByTask(final Task t) {
        return this.tasksByTask.containsKey(t) ? this.tasksByTask.get(t) : null;
    }

    LinkedList<TaskWrapper> getTasks() {
        return this.tasks;
    }

    TaskWrapper getById(final Integer id) {
        return this.tasksById.get(id);
    }

    private boolean isVisible(@NotNull final Integer id) {
        final Boolean b = this.visibility.get(id);
        if (ProjectImporter.readSourceType(this.project) == ProjectSourceType.SPP) {
            return b != null && b;
        }
        return true;
    }

    private void setVisible(@NotNull final Integer id, final boolean val) {
        this.visibility.put(id, val);
    }

    static boolean isVisible(final TaskIndex t, final Integer id) {
        return t.isVisible(id);
    }

    static LinkedList getTasks(final TaskIndex t) {
        return t.tasks;
    }

    static void setVisible(final TaskIndex t, final Integer id, final boolean val) {
        t.setVisible(id, val);
    }

    private LinkedList<TaskWrapper> tasks;

    private HashMap<Integer, TaskWrapper> tasksById;

    private HashMap<Task, TaskWrapper> tasksByTask;

    private HashMap<Integer, Boolean> visibility;

    final ProjectImporter project;
}
