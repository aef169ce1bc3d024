/*
 * Tests importing an .xls workbook with Tasks, Resources and Assignments sheets, built here with
 * Apache POI. The helper writes rows cell by cell, turning numbers, booleans and yyyy-MM-dd
 * strings into typed cells. The tests check hierarchy, WBS, durations, milestones, predecessor
 * types, assignments, the default calendar and the project dates. A workbook with no Tasks sheet
 * must fail with a message that names it.
 */
package com.brabeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import net.sf.mpxj.RelationType;
import net.sf.mpxj.TaskField;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SpreadsheetImportTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes a workbook of the README's layout: the rows of each sheet, dates as "yyyy-MM-dd".
     */
    static File workbook(final File file, final Object[][] tasks, final Object[][] resources, final Object[][] assignments) throws Exception {
        final HSSFWorkbook workbook = new HSSFWorkbook();
        final HSSFCellStyle dateStyle = workbook.createCellStyle();
        // A built-in date format lets date cells be read back as dates instead of plain serial
        // numbers.
        dateStyle.setDataFormat(HSSFDataFormat.getBuiltinFormat("m/d/yy"));
        final String[] names = {"Tasks", "Resources", "Assignments"};
        final Object[][][] sheets = {tasks, resources, assignments};
        for (int s = 0; s < 3; s++) {
            // A null array skips that sheet entirely, which is how the failure test leaves out
            // Tasks.
            if (sheets[s] == null) {
                continue;
            }
            final HSSFSheet sheet = workbook.createSheet(names[s]);
            // Row 0 holds only an "ID" header in column 0; data rows start at row 1.
            sheet.createRow(0).createCell(0).setCellValue("ID");
            for (int r = 0; r < sheets[s].length; r++) {
                final HSSFRow row = sheet.createRow(r + 1);
                for (int c = 0; c < sheets[s][r].length; c++) {
                    final Object value = sheets[s][r][c];
                    if (value instanceof Number) {
                        row.createCell(c).setCellValue(((Number) value).doubleValue());
                    } else if (value instanceof Boolean) {
                        row.createCell(c).setCellValue((Boolean) value);
                    } else if (value instanceof String && ((String) value).matches("\\d{4}-\\d\\d-\\d\\d")) {
                        row.createCell(c).setCellValue(new SimpleDateFormat("yyyy-MM-dd").parse((String) value));
                        row.getCell(c).setCellStyle(dateStyle);
                    } else if (value != null) {
                        row.createCell(c).setCellValue(value.toString());
                    }
                }
            }
        }
        final OutputStream out = new FileOutputStream(file);
        workbook.write(out);
        out.close();
        return file;
    }

    /**
     * Column meanings, as the assertions bear out: 0 ID, 1 name, 2 start, 3 finish, 4 duration, 5
     * percent complete, 6 outline level, 8 milestone, 11 predecessors, 12 Text1. Only the Design
     * row has a Text1 cell.
     */
    static final Object[][] TASKS = {
        {1, "Build", "2024-03-04", "2024-03-08", 5, 40, 1, "", false, true, "", ""},
        {2, "Design", "2024-03-04", "2024-03-05", 2, 100, 2, "", false, true, "drawn", "", "Phase A"},
        {3, "Make", "2024-03-05", "2024-03-08", 4, 0, 2, "", false, false, "", "2SS"},
        {4, "Ready", "2024-03-08", "2024-03-08", 0, 0, 2, "", true, false, "", "3"},
    };

    @Test
    public void importsATaskSpreadsheet() throws Exception {
        // Resources are rows of ID and name. Assignments are rows of task ID and resource ID, so
        // resource 1 is on tasks 2 and 3, and task 3 has both resources.
        final File file = workbook(new File(this.folder.getRoot(), "plan.xls"), TASKS,
                new Object[][] {{1, "Ann"}, {2, "Bob"}}, new Object[][] {{2, 1}, {3, 1}, {3, 2}});
        final ProjectImporter project = new ProjectImporter().open(file.getPath(), false);

        // With no project name in the workbook, the file name with its extension is used.
        assertEquals("plan.xls", project.getProjectName());
        assertEquals(4, project.getTasks().size());
        final TaskWrapper build = ProjectImporterTest.task(project, "Build");
        final TaskWrapper design = ProjectImporterTest.task(project, "Design");
        final TaskWrapper make = ProjectImporterTest.task(project, "Make");
        final TaskWrapper ready = ProjectImporterTest.task(project, "Ready");
        // Outline levels 1, 2, 2, 2 make the three later rows children of Build in sheet order,
        // and Build becomes a summary task.
        assertEquals(Arrays.asList(design, make, ready), build.children);
        assertSame(build, make.parent);
        assertTrue(build.getTask().getSummary());
        assertEquals("1.2", make.getWbs());
        assertEquals(2, make.getField(CustomField.OUTLINE_LEVEL));
        assertEquals(4.0, make.getTask().getDuration().getDuration(), 0);
        assertTrue(ready.getTask().getMilestone());
        assertEquals(100, design.getTask().getPercentageComplete().intValue());
        assertEquals("Phase A", design.getTask().getCurrentValue(TaskField.TEXT1));

        // "2SS" gives a start-to-start link from task 2. The bare "3" on Ready takes the default
        // finish-to-start type.
        final PredecessorRefs makeAfter = (PredecessorRefs) make.getField(CustomField.PREDECESSORS);
        assertSame(design, makeAfter.getRefs().get(0).getTask());
        assertEquals(RelationType.START_START, makeAfter.getRefs().get(0).getType());
        assertEquals(RelationType.FINISH_START, ((PredecessorRefs) ready.getField(CustomField.PREDECESSORS)).getRefs().get(0).getType());

        assertEquals(2, project.getResources().size());
        assertEquals(3, project.getAssignments().size());
        assertEquals("Ann, Bob", make.getTask().getResourceNames());
        assertEquals(2, ProjectImporterTest.resource(project, "Ann").getAssignments().size());

        // One default calendar is created, on which day 2 is working and day 1 is not.
        assertEquals(1, project.getCalendars().size());
        assertTrue(project.getCalendarByName(null).getWorkingDay(2));
        assertTrue(!project.getCalendarByName(null).getWorkingDay(1));
        // Project dates follow the tasks: Design has the earliest start, 2024-03-04, and Ready the
        // latest finish, 2024-03-08.
        assertEquals(design.getStartDate(), project.getStartDate2());
        assertEquals(ready.getFinishDate(), project.getFinishDate2());
    }

    @Test
    public void aWorkbookWithoutTasksFails() throws Exception {
        // Only a Resources sheet is written, so the import must fail and name the missing Tasks
        // sheet.
        final File file = workbook(new File(this.folder.getRoot(), "empty.xls"), null, new Object[][] {{1, "Ann"}}, null);
        try {
            new ProjectImporter().open(file.getPath(), false);
            fail();
        } catch (final ProjectException expected) {
            assertTrue(expected.getMessage().contains("Tasks"));
        }
    }
}
