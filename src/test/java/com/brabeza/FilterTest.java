/*
 * Tests filter building on the sample project. It creates single-row, field-against-field, named
 * and multi-row filters, then checks which named tasks pass each one. Every check goes through the
 * passes helper, which finds a task by name and asks the importer whether that task meets the
 * filter with a given name.
 */
package com.brabeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.LinkedList;

import org.junit.Test;

public class FilterTest {
    /**
     * Looking up an unknown task name throws AssertionError from the task helper, so a mistyped
     * name fails the test instead of returning false.
     */
    static boolean passes(final ProjectImporter project, final String filter, final String task) {
        return project.hasItemFor(ProjectImporterTest.task(project, task), filter);
    }

    @Test
    public void buildsFiltersAndTestsTasks() throws Exception {
        final ProjectImporter project = new ProjectImporter().open(ProjectImporterTest.DATA + "sample.mpp", false);
        // createSingleFilter returns a generated filter name, and later calls use that name to
        // test tasks. "Related" matches anywhere in the name, so both "Related Task 1a" and "Task
        // Relationships" pass.
        final String related = project.createSingleFilter(new FilterItem(CustomField.NAME, FilterOperator.CONTAINS, "Related", null, CustomField.NONE, true));
        assertTrue(passes(project, related, "Related Task 1a"));
        assertTrue(passes(project, related, "Task Relationships"));
        assertFalse(passes(project, related, "First Task"));

        // With no constant value and a compare field given, the row compares two fields of the
        // same task: here Start is tested against Finish.
        final String startsFirst = project.createSingleFilter(new FilterItem(CustomField.START, FilterOperator.IS_LESS_THAN, null, null, CustomField.FINISH, true));
        final String endsFirst = project.createSingleFilter(new FilterItem(CustomField.FINISH, FilterOperator.IS_LESS_THAN, null, null, CustomField.START, true));
        assertTrue(passes(project, startsFirst, "First Task"));
        assertFalse(passes(project, endsFirst, "First Task"));
        // Two different single filters must get different generated names; otherwise the second
        // would replace the first.
        assertNotEquals(startsFirst, endsFirst);

        final String named = project.createNamedFilter("Level one", new LinkedList<FilterItem>(Arrays.asList(
                new FilterItem(CustomField.OUTLINE_LEVEL, FilterOperator.EQUALS, new ConstantValue(1), null, CustomField.NONE, true))));
        // createNamedFilter returns the name it was given, and hasCalendarItem then finds the
        // filter under that name.
        assertEquals("Level one", named);
        assertTrue(project.hasCalendarItem("Level one"));
        assertFalse(project.hasCalendarItem("Never made"));
        assertTrue(passes(project, named, "First Task"));
        assertFalse(passes(project, named, "Related Task 1a"));
        // A filter name that was never created lets every task pass.
        assertTrue(passes(project, "Never made", "First Task"));
    }

    @Test
    public void joinsRowsWithAndOrOr() throws Exception {
        final ProjectImporter project = new ProjectImporter().open(ProjectImporterTest.DATA + "sample.mpp", false);
        final String[] filters = new String[2];
        for (int i = 0; i < 2; i++) {
            // The second row's last argument sets the join. With true (i == 0), a task must be at
            // level 2 and contain "1". With false, either row is enough, so "Assigned Task 1"
            // passes on "1" alone and "Assigned Task 2" fails both.
            filters[i] = project.createFilterFor(new LinkedList<FilterItem>(Arrays.asList(
                    new FilterItem(CustomField.OUTLINE_LEVEL, FilterOperator.EQUALS, 2, null, CustomField.NONE, true),
                    new FilterItem(CustomField.NAME, FilterOperator.CONTAINS, "1", null, CustomField.NONE, i == 0))));
        }
        assertTrue(passes(project, filters[0], "Related Task 1a"));
        assertFalse(passes(project, filters[0], "Related Task 2a"));
        assertFalse(passes(project, filters[0], "Assigned Task 1"));
        assertTrue(passes(project, filters[1], "Related Task 2a"));
        assertTrue(passes(project, filters[1], "Assigned Task 1"));
        assertFalse(passes(project, filters[1], "Assigned Task 2"));
    }
}
