/*
 * Tests opening the sample project as .mpp, as a .mpt copy and after an MSPDI XML round trip, and
 * checks that missing, unknown or broken files raise ProjectException. The task and resource
 * helpers here find items by name for the other test classes, and assertSample holds the shared
 * checks of counts, hierarchy, WBS, predecessors and two-way assignment links.
 */
package com.brabeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProjectImporterTest {
    /**
     * Relative to the working directory the tests run from, so the data folder must sit beside
     * this module.
     */
    static final String DATA = "../shared/data/";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Linear search that returns the first task with the exact name; it throws AssertionError
     * instead of returning null so a missing task fails the calling test at once.
     */
    static TaskWrapper task(final ProjectImporter project, final String name) {
        for (final TaskWrapper task : project.getTasks()) {
            if (name.equals(task.getTask().getName())) {
                return task;
            }
        }
        throw new AssertionError("no task " + name);
    }

    static ResourceWrapper resource(final ProjectImporter project, final String name) {
        for (final ResourceWrapper resource : project.getResources()) {
            if (name.equals(resource.getName())) {
                return resource;
            }
        }
        throw new AssertionError("no resource " + name);
    }

    /**
     * Shared by the .mpp, .mpt and XML tests, so every format must give the same 23 tasks, 2
     * resources and 4 assignments, the same parents and the same predecessor links.
     */
    static void assertSample(final ProjectImporter project) {
        assertEquals(23, project.getTasks().size());
        assertEquals(2, project.getResources().size());
        assertEquals(4, project.getAssignments().size());
        final TaskWrapper second = task(project, "Second Task");
        assertSame(task(project, "First Task"), second.parent);
        // Resource names are joined with ", " in assignment order.
        assertEquals("First Resource, Second Resource", second.getField(CustomField.RESOURCE_NAMES));
        assertEquals(2, second.getField(CustomField.OUTLINE_LEVEL));
        final TaskWrapper related = task(project, "Related Task 1b");
        assertEquals("3.2", related.getWbs());
        assertTrue(task(project, "Task Relationships").children.contains(related));
        final PredecessorRefs refs = (PredecessorRefs) related.getField(CustomField.PREDECESSORS);
        assertSame(task(project, "Related Task 1a"), refs.getRefs().get(0).getTask());
        // Each assignment must be listed by both its task and its resource; a one-sided link would
        // break lookups from either end.
        for (final AssignmentWrapper assignment : project.getAssignments()) {
            assertTrue(assignment.task.assignments.contains(assignment));
            assertTrue(assignment.resource.getAssignments().contains(assignment));
        }
    }

    @Test
    public void opensAnMppFile() throws Exception {
        final ProjectImporter project = new ProjectImporter().open(DATA + "sample.mpp", false);
        assertSample(project);
        assertEquals("sample", project.getProjectName());
        // A null calendar name yields the project's default calendar, "Standard" in the sample.
        assertEquals("Standard", project.getCalendarByName(null).getName());
        // Opening again replaces the calendars and views.
        assertEquals(2, project.open(DATA + "sample.mpp", false).getCalendars().size());
        assertEquals(1, project.getViews().size());
        assertNotNull(project.getCalendarByName("Night Shift"));
        assertNull(project.getCalendarByName("No such calendar"));
        assertEquals("Gantt Chart", project.getViews().get(0).getName());
        assertTrue(project.hasCalendarItem("All Tasks"));
        assertEquals(1, project.getWeekStartDay());
        assertEquals("07/01/2003", project.getDateFormatter().format(project.getStartDate2()));
        // The number format uses the sample project's currency symbol and grouping, so 1234.5
        // prints as "£1,234.50".
        assertEquals("£1,234.50", project.getNumberFormat().format(1234.5));
    }

    @Test
    public void opensAnMptTemplate() throws Exception {
        final File template = new File(this.folder.getRoot(), "sample.mpt");
        // Only the extension changes, so the template is read from the same bytes and must pass
        // the same checks.
        Files.copy(new File(DATA + "sample.mpp").toPath(), template.toPath());
        assertSample(new ProjectImporter().open(template.getPath(), false));
    }

    @Test
    public void savesAsMspdiXmlAndOpensItAgain() throws Exception {
        final ProjectImporter project = new ProjectImporter().open(DATA + "sample.mpp", false);
        final String xml = new File(this.folder.getRoot(), "sample.xml").getPath();
        // writeFile saves as MSPDI XML; reopening must keep the tasks, links and the project's
        // start and finish dates.
        project.writeFile(xml);
        final ProjectImporter saved = new ProjectImporter().open(xml, false);
        assertSample(saved);
        assertEquals(project.getStartDate2(), saved.getStartDate2());
        assertEquals(project.getFinishDate2(), saved.getFinishDate2());
    }

    @Test
    public void missingAndUnknownFilesFail() throws Exception {
        final File unknown = this.folder.newFile("notes.txt");
        final File broken = this.folder.newFile("broken.mpp");
        Files.write(broken.toPath(), "not a project".getBytes());
        // Covers three failures: a missing file, an unknown extension, and a .mpp file with no
        // project content. Each must raise ProjectException with a message.
        for (final String path : new String[] {DATA + "missing.mpp", unknown.getPath(), broken.getPath()}) {
            try {
                new ProjectImporter().open(path, false);
                fail(path);
            } catch (final ProjectException expected) {
                assertNotNull(expected.getMessage());
            }
        }
    }
}
