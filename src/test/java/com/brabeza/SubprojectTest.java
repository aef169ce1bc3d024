/*
 * Tests merging subproject files into a master project. The merged tasks must sit right after
 * their master task, nest below it with renumbered WBS and outline levels, and take unique IDs
 * shifted by the master task's offset. Predecessor links must point at the merged tasks. A null
 * target merges only resources, and a task with no subproject or a file that cannot be read raises
 * ProjectException.
 */
package com.brabeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Test;

public class SubprojectTest {
    static final String MASTER = ProjectImporterTest.DATA + "mpp12subproject.mpp";

    @Test
    public void mergesSubprojectsBelowTheirTasks() throws Exception {
        final ProjectImporter project = new ProjectImporter().open(MASTER, false);
        final TaskWrapper master = ProjectImporterTest.task(project, "SubprojectA-9");
        // The offset is read before merging, because each merged task's unique ID is expected to
        // be this offset plus its ID in its own file.
        final int offset = master.getTask().getSubprojectTasksUniqueIDOffset();
        // The first merge uses the file name stored on the task's subproject; the second passes an
        // absolute path, so both ways of locating the file are covered.
        project.addSubproject(master, master.getSubprojectSource().getFileName());
        final TaskWrapper masterB = ProjectImporterTest.task(project, "SubprojectB-9");
        project.addSubproject(masterB, new File(ProjectImporterTest.DATA + "SubprojectB-9.mpp").getAbsolutePath());

        final TaskWrapper a = ProjectImporterTest.task(project, "Subproject Task A");
        final TaskWrapper a1 = ProjectImporterTest.task(project, "Subproject Task A1");
        final TaskWrapper a2 = ProjectImporterTest.task(project, "Subproject Task A2");
        final int at = project.getTasks().indexOf(master);
        // Merged tasks are inserted right after their master task in the flat task list, not
        // appended at the end.
        assertEquals(a, project.getTasks().get(at + 1));
        assertSame(master, a.parent);
        assertSame(a, a1.parent);
        assertSame(a, a2.parent);
        // The subproject's own nesting is kept: A1 hangs under A, not directly under the master.
        assertFalse(master.children.contains(a1));
        // WBS is renumbered under the master task (2 here), and outline levels shift down one, so
        // A2 moves to level 3.
        assertEquals("2.1", a.getWbs());
        assertEquals("2.1.2", a2.getWbs());
        assertEquals(3, a2.getField(CustomField.OUTLINE_LEVEL));
        assertEquals(offset + a1.getTask().getUniqueID(), a1.getUniqueId().intValue());
        // getTaskById finds the merged task by its shifted unique ID.
        assertSame(a1, project.getTaskById(a1.getUniqueId()));
        // A2's predecessor link resolves to the merged A1 object, so links are rewired through the
        // offset IDs.
        assertSame(a1, ((PredecessorRefs) a2.getField(CustomField.PREDECESSORS)).getRefs().get(0).getTask());
        assertSame(masterB, ProjectImporterTest.task(project, "Subproject Task B").parent);
    }

    @Test
    public void mergesOnlyResourcesWithoutATarget() throws Exception {
        final ProjectImporter project = new ProjectImporter().open(MASTER, false);
        final int tasks = project.getTasks().size();
        final int resources = project.getResources().size();
        // With a null target no tasks are added; the sample's 2 resources are merged in, and the
        // project is not marked as linked to a subproject.
        project.addSubproject(null, ProjectImporterTest.DATA + "sample.mpp");
        assertEquals(tasks, project.getTasks().size());
        assertEquals(resources + 2, project.getResources().size());
        assertTrue(ProjectImporterTest.resource(project, "Second Resource") != null);
        assertFalse(project.isSubprojectLinked());
    }

    @Test
    public void aTaskWithoutSubprojectOrAnUnreadableFileFails() throws Exception {
        final ProjectImporter project = new ProjectImporter().open(MASTER, false);
        try {
            // A task that has no subproject must be rejected even when the file itself is
            // readable.
            project.addSubproject(ProjectImporterTest.task(project, "Normal Task"), ProjectImporterTest.DATA + "SubprojectA-9.mpp");
            fail();
        } catch (final ProjectException expected) {
            assertTrue(expected.getMessage().length() > 0);
        }
        try {
            // When the file cannot be read, the message must name that file.
            project.addSubproject(ProjectImporterTest.task(project, "SubprojectA-9"), "Nothing-9.mpp");
            fail();
        } catch (final ProjectException expected) {
            assertTrue(expected.getMessage().contains("Nothing-9.mpp"));
        }
    }
}
