/*
 * Wraps an MPXJ ProjectFile. At construction it copies the kept tasks, the resources and the
 * assignments into lists, and it exposes the header, calendars, filters and views straight from
 * the file. Construction first builds a task-to-resource-names map and writes those names, plus
 * empty-name defaults, back onto each Task, so the source file is modified. applyFilter records
 * task visibility in the importer's TaskIndex. configureFormats stores a locale and a
 * DecimalFormat on the importer. Most loops read TaskWrapper.flag once and stop after one item
 * when it is non-zero.
 */
package com.brabeza;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.mpxj.Filter;
import net.sf.mpxj.GenericCriteria;
import net.sf.mpxj.ProjectCalendar;
import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.ProjectHeader;
import net.sf.mpxj.Resource;
import net.sf.mpxj.ResourceAssignment;
import net.sf.mpxj.SubProject;
import net.sf.mpxj.Task;
import net.sf.mpxj.ViewState;
import net.sf.mpxj.mspdi.MSPDIWriter;

class ProjectWrapper {
    ProjectWrapper(final ProjectImporter project, final ProjectFile file) throws ProjectException {
        boolean external = false;
        final int flag = TaskWrapper.flag;
        this.project = project;
        this.file = file;
        final HashMap<Integer, String> taskResourceNames = this.buildResourceNames();
        // A file with no tasks at all aborts with a ProjectException carrying the third entry of
        // strings.
        if (file.getAllTasks().size() == 0) {
            throw new ProjectException(new Exception(), strings[2]);
        }
        this.tasks = new LinkedList<Task>();
        Iterator iterator = file.getAllTasks().iterator();
        boolean stoppedEarly = false;
        while (iterator.hasNext()) {
            final Task task = (Task) iterator.next();
            // Null names become empty strings before the skip test, so later code can call length
            // on any kept task's name.
            if (task.getName() == null) {
                task.setName("");
            }
            final String resourceNames = taskResourceNames.get(task.getUniqueID());
            // Tasks with no assignments get an empty resource-names string rather than null.
            task.setResourceNames((resourceNames == null) ? "" : resourceNames);
            // A task is skipped only when it has an empty name and also no start date; a task with
            // just one of the two is kept.
            if (((task.getName() == null || task.getName().length() == 0) && task.getStart() == null)) {
                continue;
            }
            external = task.getExternalTask();
            if (flag != 0) {
                stoppedEarly = true;
                break;
            }
            // With the flag zero, external tasks are left out of the list.
            if (external && flag == 0) {
                continue;
            }
            this.tasks.add(task);
            if (flag != 0) {
                break;
            }
        }
        // On the normal path the resources list is created here and every resource is copied in
        // file order while the iterator has more.
        boolean hasResource = external;
        if (!stoppedEarly) {
            this.resources = new LinkedList<Resource>();
            iterator = file.getAllResources().iterator();
            hasResource = iterator.hasNext();
        }
        while (hasResource) {
            final Resource resource = (Resource) iterator.next();
            this.resources.add(resource);
            if (flag != 0) {
                break;
            }
            hasResource = iterator.hasNext();
        }
        // When the resource loop ends normally hasResource is false, so the assignments list is
        // created here before it is filled.
        if (!hasResource) {
            this.assignments = new LinkedList<ResourceAssignment>();
        }
        // Duplicates are dropped with LinkedList.contains, a linear scan for each assignment, so
        // this step grows quadratically with the assignment count.
        for (final ResourceAssignment assignment : file.getAllResourceAssignments()) {
            if (!this.assignments.contains(assignment)) {
                this.assignments.add(assignment);
            }
            if (flag != 0) {
                break;
            }
        }
    }

    final LinkedList<Task> getTasks() {
        return this.tasks;
    }

    /**
     * Maps each task's unique ID to its assigned resource names, joined with ", " in assignment
     * order, and skips assignments without a resource. For example, resources R1 then R2 assigned
     * to task 7 give "R1, R2". Each assignment must have a task, since its unique ID is read
     * unconditionally.
     */
    private HashMap<Integer, String> buildResourceNames() {
        final int flag = TaskWrapper.flag;
        final HashMap<Integer, String> taskResourceNames = new HashMap<Integer, String>();
        for (final ResourceAssignment assignment : this.file.getAllResourceAssignments()) {
            String assignments = "";
            if (assignment.getResource() == null) continue;
            final Integer taskId = assignment.getTask().getUniqueID();
            final String resourceName = assignment.getResource().getName();
            if (flag != 0) {
                return taskResourceNames;
            }
            // A later null or empty name leaves the existing entry unchanged, while the first
            // assignment for a task stores its name as-is, even when it is null.
            if (taskResourceNames.containsKey(taskId)) {
                assignments = taskResourceNames.get(taskId);
                if (resourceName != null && resourceName.length() > 0) {
                    assignments = taskResourceNames.get(taskId) + ", " + resourceName;
                    if (flag != 0) {
                        assignments = resourceName;
                    }
                }
            } else {
                assignments = resourceName;
            }
            taskResourceNames.put(taskId, assignments);
            if (flag != 0) {
                break;
            }
        }
        return taskResourceNames;
    }

    /**
     * Records visibility in the importer's TaskIndex for each kept task. With no filter every task
     * is marked visible. Otherwise matching tasks become visible, and when the filter shows
     * related summary rows, so does each ancestor up the parent chain.
     */
    void applyFilter(final Filter filter) {
        final int flag = TaskWrapper.flag;
        for (final Task task : this.tasks) {
            if (filter != null) {
                boolean checkVisibility = true;
                boolean evaluation = filter.evaluate(task, null);
                if (evaluation) {
                    TaskIndex.setVisible(ProjectImporter.readTaskStore(this.project), task.getUniqueID(), true);
                    checkVisibility = false;
                    if (filter.getShowRelatedSummaryRows()) {
                        boolean stopped = false;
                        Task parent = task.getParentTask();
                        while (parent != null) {
                            TaskIndex.setVisible(ProjectImporter.readTaskStore(this.project), parent.getUniqueID(), true);
                            parent = parent.getParentTask();
                            if (flag != 0) {
                                stopped = true;
                                break;
                            }
                        }
                        if (flag != 0 && !stopped) {
                            checkVisibility = true;
                        }
                    }
                }
                // TaskIndex.isVisible answers true for non-SPP sources, so only SPP projects get
                // explicit false entries. A task already marked visible, for example as an
                // ancestor of an earlier matching task, stays visible.
                if (checkVisibility) {
                    if (!TaskIndex.isVisible(ProjectImporter.readTaskStore(this.project), task.getUniqueID())) {
                        TaskIndex.setVisible(ProjectImporter.readTaskStore(this.project), task.getUniqueID(), false);
                        if (flag != 0) {
                            TaskIndex.setVisible(ProjectImporter.readTaskStore(this.project), task.getUniqueID(), true);
                        }
                    }
                }
            } else {
                TaskIndex.setVisible(ProjectImporter.readTaskStore(this.project), task.getUniqueID(), true);
            }
            if (flag != 0) {
                break;
            }
        }
    }

    /**
     * Stores English as the importer's locale. It then builds a DecimalFormat pattern from the
     * file header's currency symbol, thousands and decimal separators, and the first two entries
     * of strings. Without a file, the separators default to '.' and ','.
     */
    void configureFormats() {
        ProjectImporter.writeLocale(this.project, Locale.ENGLISH);
        char decimalSeparator = '.';
        char thousandsSeparator = ',';
        String currencySymbol = "";
        if (null != this.file) {
            final ProjectHeader header = this.file.getProjectHeader();
            decimalSeparator = header.getDecimalSeparator();
            thousandsSeparator = header.getThousandsSeparator();
            // Dots in the currency symbol become spaces, so they are not read as the pattern's
            // decimal-separator character; the header must supply a non-null symbol.
            currencySymbol = header.getCurrencySymbol().replace('.', ' ');
        }
        ProjectImporter.writeNumberFormat(this.project, new DecimalFormat(currencySymbol + "" + thousandsSeparator + ProjectWrapper.strings[1] + decimalSeparator + ProjectWrapper.strings[0]));
        // Any exception from the currency lookup is ignored, and the format keeps whatever
        // currency it already had.
        try {
            ProjectImporter.readNumberFormat(this.project).setCurrency(Currency.getInstance(ProjectImporter.readLocale(this.project)));
        } catch (final Exception e) {
        }
    }

    /**
     * Appends assignments not already present and keeps their order; the assignments list must
     * already exist, which holds after normal construction.
     */
    void addAssignments(final LinkedList<ResourceAssignment> assignments) {
        final int flag = TaskWrapper.flag;
        for (final ResourceAssignment assignment : assignments) {
            if (!this.assignments.contains(assignment)) {
                this.assignments.add(assignment);
            }
            if (flag != 0) {
                break;
            }
        }
    }

    ProjectHeader getProjectHeader() {
        return this.file.getProjectHeader();
    }

    /**
     * Returns a fresh list that holds only the non-derived calendars, in the file's order.
     */
    List getBaseCalendars() {
        final List<ProjectCalendar> calendars = new LinkedList<ProjectCalendar>();
        for (final ProjectCalendar calendar : this.file.getCalendars()) {
            if (!calendar.isDerived()) {
                calendars.add(calendar);
            }
        }
        return calendars;
    }

    LinkedList<Resource> getResources() {
        return this.resources;
    }

    LinkedList<ResourceAssignment> getAssignments() {
        return this.assignments;
    }

    Map getTaskFieldAliasMap() {
        return this.file.getTaskFieldAliasMap();
    }

    List getTaskFilters() {
        return this.file.getAllTaskFilters();
    }

    Filter getFilterByName(final String name) {
        return this.file.getFilterByName(name);
    }

    List getViews() {
        return this.file.getViews();
    }

    ViewState getViewState() {
        return this.file.getViewState();
    }

    GenericCriteria newFilterCriteria() {
        return new GenericCriteria(this.file);
    }

    /**
     * Adds the filter to the file and also registers it with the importer's FilterRegistry, so
     * name lookups there see it at once.
     */
    void addFilter(final Filter filter) {
        this.file.addFilter(filter);
        ProjectImporter.readFilterRegistry(this.project).register(filter);
    }

    /**
     * Writes the wrapped file as MSPDI XML, including the names and resource strings set on tasks
     * during construction.
     */
    void write(final String fileName) throws IOException {
        new MSPDIWriter().write(this.file, fileName);
    }

    SubProject getResourceSubProject() {
        return this.file.getResourceSubProject();
    }

    /**
     * Sets the resource subproject only when the importer is not merged and none is set yet, so
     * the first qualifying call wins.
     */
    void setResourceSubProject(final SubProject subProject) {
        if (!ProjectImporter.isMerged(this.project)) {
            if (this.getResourceSubProject() == null) {
                this.file.setResourceSubProject(subProject);
            }
        }
    }

    private LinkedList<Task> tasks;

    private LinkedList<Resource> resources;

    private LinkedList<ResourceAssignment> assignments;

    final ProjectImporter project;

    private ProjectFile file;

    /**
     * Entries 0 and 1 are pieces of the number-format pattern; entry 2 is the message used when
     * the file has no tasks.
     */
    private static final String[] strings;

    static {
        final String[] decoded = new String[3];

        // decode the string table in place, one character at a time
        char[] chars = "\037(".toCharArray();
        int length = chars.length;
        int index = 0;
        boolean decodeNext = length <= 1;
        while (true) {
            if (decodeNext) {
                int key;
                switch (index % 5) {
                    case 0: {
                        key = 47;
                        break;
                    }
                    case 1: {
                        key = 24;
                        break;
                    }
                    case 2: {
                        key = 49;
                        break;
                    }
                    case 3: {
                        key = 112;
                        break;
                    }
                    default: {
                        key = 9;
                        break;
                    }
                }
                // Each character is XORed with one of five keys picked by its position modulo 5,
                // one character per pass of the loop.
                chars[index] = (char) (chars[index] ^ key);
                ++index;
                decodeNext = false;
                continue;
            }
            if (length <= index) {
                break;
            }
            decodeNext = true;
        }
        decoded[0] = new String(chars).intern();

        chars = "\014;\001".toCharArray();
        length = chars.length;
        index = 0;
        decodeNext = length <= 1;
        while (true) {
            if (decodeNext) {
                int key;
                switch (index % 5) {
                    case 0: {
                        key = 47;
                        break;
                    }
                    case 1: {
                        key = 24;
                        break;
                    }
                    case 2: {
                        key = 49;
                        break;
                    }
                    case 3: {
                        key = 112;
                        break;
                    }
                    default: {
                        key = 9;
                        break;
                    }
                }
                chars[index] = (char) (chars[index] ^ key);
                ++index;
                decodeNext = false;
                continue;
            }
            if (length <= index) {
                break;
            }
            decodeNext = true;
        }
        decoded[1] = new String(chars).intern();

        chars = "{pTPoFtTPa@tU\003)Aw\021\004h\134sB"
                .toCharArray();
        length = chars.length;
        index = 0;
        decodeNext = length <= 1;
        while (true) {
            if (decodeNext) {
                int key;
                switch (index % 5) {
                    case 0: {
                        key = 47;
                        break;
                    }
                    case 1: {
                        key = 24;
                        break;
                    }
                    case 2: {
                        key = 49;
                        break;
                    }
                    case 3: {
                        key = 112;
                        break;
                    }
                    default: {
                        key = 9;
                        break;
                    }
                }
                chars[index] = (char) (chars[index] ^ key);
                ++index;
                decodeNext = false;
                continue;
            }
            if (length <= index) {
                break;
            }
            decodeNext = true;
        }
        decoded[2] = new String(chars).intern();

        strings = decoded;
    }
}
