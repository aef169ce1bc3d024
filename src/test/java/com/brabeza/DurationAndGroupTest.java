/*
 * Tests duration conversion, comparison and formatting against the sample project, date formatting
 * in the project's day-first style, and resource grouping. For grouping, it builds a project in
 * memory, writes it as MSPDI XML and reopens it, so the grouping is produced by the import path
 * rather than read from the in-memory file.
 */
package com.brabeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashSet;

import net.sf.mpxj.Duration;
import net.sf.mpxj.ProjectDateFormat;
import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.Resource;
import net.sf.mpxj.Task;
import net.sf.mpxj.TimeUnit;
import net.sf.mpxj.mspdi.MSPDIWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DurationAndGroupTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void convertsComparesAndFormatsDurations() throws Exception {
        final ProjectImporter project = new ProjectImporter().open(ProjectImporterTest.DATA + "sample.mpp", false);
        final DurationValue sixteenHours = new DurationValue(Duration.getInstance(16, TimeUnit.HOURS), project);
        // The expected values mean the sample project counts 8 hours a day and 40 a week: 16 / 8 =
        // 2 days and 16 / 40 = 0.4 weeks.
        assertEquals(2.0, sixteenHours.convertTo(DurationUnit.DAYS).getAmount(), 1e-9);
        assertEquals(0.4, sixteenHours.convertTo(DurationUnit.WEEKS).getAmount(), 1e-9);
        final DurationValue day = new DurationValue(1, DurationUnit.DAYS, project);
        // With the final argument false, one day converts to 24 hours rather than the project's 8,
        // so that flag changes the hours-per-day basis.
        assertEquals(24.0, day.convert(DurationUnit.HOURS, project, false).getAmount(), 1e-9);

        final DurationValue sevenHours = new DurationValue(7, DurationUnit.HOURS, project);
        // Comparison goes through the project's 8-hour day, so one day is greater than 7 hours but
        // equal to 8 hours on the line below.
        assertEquals(1, day.compareTo(sevenHours));
        assertEquals(-1, sevenHours.compareTo(day));
        assertEquals(0, new DurationValue(8, DurationUnit.HOURS, project).compareTo(day));
        try {
            // Comparing with null must throw a NullPointerException that carries a message, not a
            // bare one.
            day.compareTo(null);
            fail();
        } catch (final NullPointerException expected) {
            assertNotNull(expected.getMessage());
        }
        // toString writes the amount, then the unit's letter with no space; 1.5 days gives "1.5d".
        assertEquals("1.5d", new DurationValue(1.5, DurationUnit.DAYS, project).toString());
    }

    @Test
    public void formatsDatesTheProjectsWay() throws Exception {
        final DateFormatter formatter = DateFormatter.getInstance(ProjectDateFormat.DD_MM_YYYY.getValue());
        // GregorianCalendar months count from 0, so this is 7 January 2003; day-first order gives
        // "07/01/2003".
        final java.util.Date date = new GregorianCalendar(2003, 0, 7).getTime();
        assertEquals("07/01/2003", formatter.format(date));
        formatter.setMonthsFirst(true);
        formatter.setDateSeparator("-");
        // setMonthsFirst swaps day and month, and setDateSeparator replaces "/"; the same date
        // then prints as "01-07-2003".
        assertEquals("01-07-2003", formatter.format(date));
    }

    @Test
    public void groupsResourcesAndSumsTheirAssignments() throws Exception {
        final ProjectFile file = new ProjectFile();
        file.addDefaultBaseCalendar();
        final Task task = file.addTask();
        task.setName("Work");
        task.setStart(new GregorianCalendar(2024, 2, 4, 8, 0).getTime());
        task.setFinish(new GregorianCalendar(2024, 2, 4, 17, 0).getTime());
        final Task more = file.addTask();
        more.setName("More");
        more.setStart(task.getFinish());
        more.setFinish(task.getFinish());
        // Each row is a resource name and a group. One resource has an empty group and the last
        // has neither name nor group, so both should be left out of the grouping.
        for (final String[] row : new String[][] {{"Ann", "Crew"}, {"Bob", "Crew"}, {"Cid", "Office"}, {"Dee", ""}, {"", ""}}) {
            final Resource resource = file.addResource();
            resource.setName(row[0]);
            resource.setGroup(row[1]);
        }
        // Ann works 8h and 6h; the nameless resource and no resource at all come after her.
        task.addResourceAssignment(file.getResourceByID(1)).setWork(Duration.getInstance(8, TimeUnit.HOURS));
        task.addResourceAssignment(file.getResourceByID(5));
        more.addResourceAssignment(file.getResourceByID(1)).setWork(Duration.getInstance(6, TimeUnit.HOURS));
        more.addResourceAssignment((Resource) null);
        final String path = new File(this.folder.getRoot(), "groups.xml").getPath();
        new MSPDIWriter().write(file, path);

        final ProjectImporter project = new ProjectImporter().open(path, false);
        // getResourceNames returns group names, not resource names, and leaves out the empty
        // group.
        assertEquals(new HashSet<String>(Arrays.asList("Crew", "Office")), project.getResourceNames());
        assertEquals(2, project.getResourcesByName("Crew").size());
        assertEquals("Cid", project.getResourcesByName("Office").get(0).getName());
        // An empty group name gives null, not an empty list.
        assertNull(project.getResourcesByName(""));
        final TaskWrapper work = ProjectImporterTest.task(project, "Work");
        // The nameless resource assigned to Work is left out of the joined names, so only the
        // first resource's name appears.
        assertEquals("Ann", work.getTask().getResourceNames());
        assertEquals("Ann", work.getField(CustomField.RESOURCE_NAMES));
        // Work is summed over the resource's assignments: 8 h on Work plus 6 h on More gives 14.
        assertEquals(14.0, ProjectImporterTest.resource(project, "Ann").getWork().getValue(), 1e-9);
    }
}
