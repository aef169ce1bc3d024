/*
 * Reads an .xls workbook into task, resource and assignment records. The Tasks sheet is required
 * and read first, and its rows are indexed by ID. The Resources sheet is then read and indexed,
 * and each Assignments row is resolved against both indexes. Outline numbers, summary flags and
 * children are derived from the order of the rows and their outline levels. Missing cells read as
 * empty text, zero or false rather than failing, apart from the start and finish dates.
 */
package com.brabeza;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

import net.sf.mpxj.RelationType;

/**
 * Reads a task spreadsheet (.xls): sheets Tasks, Resources and Assignments, each with one header row.
 */
class ProjectData {
    private final List<TaskRecord> tasks = new LinkedList<TaskRecord>();

    private final List<ResourceRecord> resources = new LinkedList<ResourceRecord>();

    private final List<AssignmentRecord> assignments = new LinkedList<AssignmentRecord>();

    private final DataFormatter formatter = new DataFormatter();

    ProjectData(final String path) throws IOException {
        // The stream is closed in the finally block even when parsing throws or the Tasks sheet is
        // missing.
        final InputStream in = new FileInputStream(path);
        try {
            final HSSFWorkbook workbook = new HSSFWorkbook(in);
            final Sheet taskSheet = workbook.getSheet("Tasks");
            if (taskSheet == null) {
                throw new IOException("The workbook has no Tasks sheet: " + path);
            }
            readTasks(taskSheet);
            final HashMap<Integer, TaskRecord> tasksById = new HashMap<Integer, TaskRecord>();
            for (final TaskRecord task : this.tasks) {
                // A later row with the same ID replaces an earlier one in the index.
                tasksById.put(task.id, task);
            }
            final HashMap<Integer, ResourceRecord> resourcesById = new HashMap<Integer, ResourceRecord>();
            for (final Row row : rows(workbook.getSheet("Resources"))) {
                // A missing Resources sheet yields no rows and so no resources.
                final ResourceRecord resource = new ResourceRecord(number(row, 0).intValue(), text(row, 1));
                this.resources.add(resource);
                resourcesById.put(resource.getId(), resource);
            }
            for (final Row row : rows(workbook.getSheet("Assignments"))) {
                // An ID that matches no row puts null in the record.
                this.assignments.add(new AssignmentRecord(tasksById.get(number(row, 0).intValue()), resourcesById.get(number(row, 1).intValue())));
            }
        } finally {
            in.close();
        }
    }

    /**
     * Reads the task rows; the outline numbers, summary flags and children follow from the outline levels, in order.
     */
    private void readTasks(final Sheet sheet) {
        // Stack of the open ancestors of the current row, deepest last.
        final LinkedList<TaskRecord> parents = new LinkedList<TaskRecord>();
        // Counters by outline level; each row also clears the slot one deeper, so levels up to 98
        // fit.
        final int[] numbers = new int[100];
        for (final Row row : rows(sheet)) {
            final TaskRecord task = new TaskRecord();
            task.id = number(row, 0).intValue();
            task.name = text(row, 1);
            // Unlike the other columns, the dates have no fallback for a missing cell.
            task.start = row.getCell(2).getDateCellValue();
            task.finish = row.getCell(3).getDateCellValue();
            task.duration = new NumberValue(number(row, 4).doubleValue());
            task.percentComplete = number(row, 5);
            // An empty, non-numeric or zero level counts as 1.
            task.outlineLevel = Math.max(1, number(row, 6).intValue());
            task.wbs = text(row, 7);
            task.milestone = flag(row, 8);
            task.critical = flag(row, 9);
            task.notes = text(row, 10);
            task.predecessors = predecessors(text(row, 11));
            for (int i = 0; i < 30; i++) {
                final String value = text(row, 12 + i);
                task.customFields[i] = value.length() > 0 ? value : null;
            }
            // Pops ancestors at the same or a deeper level, so the last task on the stack becomes
            // the parent.
            while (parents.size() >= task.outlineLevel) {
                parents.removeLast();
            }
            numbers[task.outlineLevel]++;
            // Clears the deeper counter, so the children of a new task restart at 1: levels 1, 2,
            // 2, 1, 2 give 1, 1.1, 1.2, 2 and 2.1.
            numbers[task.outlineLevel + 1] = 0;
            if (parents.isEmpty()) {
                task.outlineNumber = String.valueOf(numbers[task.outlineLevel]);
            } else {
                parents.getLast().summary = true;
                parents.getLast().children.add(task);
                task.outlineNumber = parents.getLast().outlineNumber + "." + numbers[task.outlineLevel];
            }
            parents.add(task);
            this.tasks.add(task);
        }
    }

    /**
     * @param text task IDs separated by commas, each optionally followed by FS, SS, FF or SF
     */
    private static PredecessorList predecessors(final String text) {
        final PredecessorList list = new PredecessorList();
        for (final String item : text.split(",")) {
            final String entry = item.trim().toUpperCase();
            if (entry.length() == 0) {
                continue;
            }
            // Keeps the leading digits, so "12 ss" becomes digits "12" and code "SS".
            final String digits = entry.replaceAll("[^0-9].*$", "");
            final String code = entry.substring(digits.length()).trim();
            final RelationType type = code.equals("SS") ? RelationType.START_START : code.equals("FF") ? RelationType.FINISH_FINISH
                    : code.equals("SF") ? RelationType.START_FINISH : RelationType.FINISH_START;
            // An item that doesn't start with a digit leaves digits empty, and Integer.valueOf
            // then throws NumberFormatException.
            list.getEntries().add(new PredecessorEntry(Integer.valueOf(digits), type.getValue()));
        }
        return list;
    }

    /**
     * @return the rows below the header row, up to the first without an ID; none for a missing sheet.
     */
    private List<Row> rows(final Sheet sheet) {
        final List<Row> rows = new LinkedList<Row>();
        // Row 0 is the header; reading stops at the first missing row or empty ID cell, or at once
        // for a null sheet.
        for (int i = 1; sheet != null && sheet.getRow(i) != null && text(sheet.getRow(i), 0).length() > 0; i++) {
            rows.add(sheet.getRow(i));
        }
        return rows;
    }

    private String text(final Row row, final int column) {
        final Cell cell = row.getCell(column);
        // DataFormatter gives the cell's text as formatted, so numbers come back as displayed.
        return cell == null ? "" : this.formatter.formatCellValue(cell).trim();
    }

    private Number number(final Row row, final int column) {
        final Cell cell = row.getCell(column);
        // Returns a Double 0 for an empty or non-numeric cell, so a text ID reads as 0.
        return cell == null || cell.getCellType() != Cell.CELL_TYPE_NUMERIC ? Double.valueOf(0) : cell.getNumericCellValue();
    }

    private boolean flag(final Row row, final int column) {
        final Cell cell = row.getCell(column);
        if (cell != null && cell.getCellType() == Cell.CELL_TYPE_BOOLEAN) {
            return cell.getBooleanCellValue();
        }
        final String value = text(row, column);
        // A boolean cell is read directly; otherwise the text "yes" or "true", in any case, gives
        // true and anything else false.
        return value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("true");
    }

    List<TaskRecord> getTasks() {
        return this.tasks;
    }

    List<ResourceRecord> getResources() {
        return this.resources;
    }

    List<AssignmentRecord> getAssignments() {
        return this.assignments;
    }
}
