/*
 * Holds one task row's values, set field by field by ProjectData.readTasks, which also fills the
 * summary flag, outline number and children from the outline levels.
 */
package com.brabeza;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * One task row of an imported sheet.
 */
class TaskRecord {
    Integer id;
    String name;
    Date start;
    Date finish;
    /**
     * 0.0 when the cell is empty or not numeric.
     */
    Number percentComplete;
    /**
     * Set true when a deeper row follows this one.
     */
    boolean summary;
    /**
     * Dotted by level, such as "1.2" for the second child of the first top task.
     */
    String outlineNumber;
    String wbs;
    /**
     * At least 1; an empty or zero level counts as 1.
     */
    Integer outlineLevel;
    NumberValue duration;
    boolean milestone;
    String notes;
    boolean critical;
    /**
     * One slot for each of columns 12 to 41; an empty cell leaves null.
     */
    final String[] customFields = new String[30];
    PredecessorList predecessors;
    /**
     * Direct children only, in sheet order.
     */
    final List<TaskRecord> children = new LinkedList<TaskRecord>();

    Integer getId() {
        return this.id;
    }

    String getName() {
        return this.name;
    }

    Date getStart() {
        return this.start;
    }

    Date getFinish() {
        return this.finish;
    }

    Number getPercentComplete() {
        return this.percentComplete;
    }

    boolean isSummary() {
        return this.summary;
    }

    String getOutlineNumber() {
        return this.outlineNumber;
    }

    String getWbs() {
        return this.wbs;
    }

    Integer getOutlineLevel() {
        return this.outlineLevel;
    }

    /**
     * @return the duration in days.
     */
    NumberValue getDuration() {
        return this.duration;
    }

    boolean isMilestone() {
        return this.milestone;
    }

    String getNotes() {
        return this.notes;
    }

    boolean isCritical() {
        return this.critical;
    }

    /**
     * @param index 0 to 29
     * @return the custom text, null for none.
     */
    String getCustomField(final int index) {
        return this.customFields[index];
    }

    PredecessorList getPredecessors() {
        return this.predecessors;
    }

    List<TaskRecord> getChildren() {
        return this.children;
    }
}
