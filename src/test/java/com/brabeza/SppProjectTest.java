/*
 * Tests the SPP mode of the importer using copies of sample.mpp whose custom document properties
 * are rewritten with Apache POI. The sample helper copies the file with the properties it is
 * given. Each test then opens that copy with the isSppFile flag set or unset and checks the
 * filter, dates, update flag and state the importer reports.
 */
package com.brabeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.poi.hpsf.CustomProperties;
import org.apache.poi.hpsf.DocumentSummaryInformation;
import org.apache.poi.hpsf.PropertySetFactory;
import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SppProjectTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * @return a copy of sample.mpp with the given custom document properties, as name, value pairs.
     */
    String sample(final String... properties) throws Exception {
        final InputStream in = new FileInputStream(ProjectImporterTest.DATA + "sample.mpp");
        final POIFSFileSystem fs = new POIFSFileSystem(in);
        // POIFSFileSystem has already read the whole stream, so the input can be closed before the
        // entries are changed.
        in.close();
        final DirectoryEntry root = fs.getRoot();
        final DocumentEntry entry = (DocumentEntry) root.getEntry(DocumentSummaryInformation.DEFAULT_STREAM_NAME);
        final DocumentSummaryInformation info = (DocumentSummaryInformation) PropertySetFactory.create(new DocumentInputStream(entry));
        // A new CustomProperties replaces every custom property in the sample, so only the given
        // pairs remain.
        final CustomProperties custom = new CustomProperties();
        // Arguments are read as name, value pairs; an odd count reads one past the end and throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < properties.length; i += 2) {
            custom.put(properties[i], properties[i + 1]);
        }
        info.setCustomProperties(custom);
        info.write(root, DocumentSummaryInformation.DEFAULT_STREAM_NAME);
        final File copy = this.folder.newFile();
        // newFile only supplies a unique name; ".mpp" is added so the importer treats the copy as
        // an .mpp file.
        final File file = new File(copy.getPath() + ".mpp");
        final OutputStream out = new FileOutputStream(file);
        fs.writeFilesystem(out);
        out.close();
        return file.getPath();
    }

    @Test
    public void appliesTheStoredFilterOfAnSppProject() throws Exception {
        // Without an SPP property the project is not SPP, so getFinishProperty returns "" even
        // though Finish is set. With no Update property, hasNoUpdate is true.
        final ProjectImporter plain = new ProjectImporter().open(sample("Owner", "Ann", "Finish", "2003-03-18"), false);
        assertFalse(plain.isSppProject());
        assertEquals("Ann", plain.getProperty("Owner"));
        assertEquals("", plain.getFinishProperty());
        assertTrue(plain.hasNoUpdate());

        // SPP set to "1" with the isSppFile flag true applies the stored "Critical" filter, which
        // cuts the 23 tasks to 3. "Update" set to "Yes" makes hasNoUpdate false.
        final ProjectImporter critical = new ProjectImporter().open(sample("SPP", "1", "Filter", "Critical",
                "Finish", "2003-03-18", "Start", "2003-01-07", "Update", "Yes"), true);
        assertTrue(critical.isSppProject());
        assertEquals(3, critical.getTasks().size());
        ProjectImporterTest.task(critical, "Second Task");
        assertEquals("2003-03-18", critical.getFinishProperty());
        assertEquals("2003-01-07", critical.getStartProperty());
        assertFalse(critical.hasNoUpdate());
        assertFalse(critical.isStateChanged());

        // An unknown stored filter leaves all 23 tasks and marks the state as changed.
        // getGanttUniqueIds then holds 30 IDs, more than the task count.
        final ProjectImporter unknown = new ProjectImporter().open(sample("SPP", "1", "Filter", "No such filter",
                "GanttMode", "Custom", "Update", "No"), true);
        assertEquals(23, unknown.getTasks().size());
        assertTrue(unknown.isStateChanged());
        assertEquals(30, unknown.getGanttUniqueIds().size());
        assertTrue(unknown.hasNoUpdate());
    }

    @Test
    public void anSppProjectNeedsIsSppFile() throws Exception {
        try {
            // An SPP property with the flag false must fail, and the message must name isSppFile.
            new ProjectImporter().open(sample("SPP", "1"), false);
            fail();
        } catch (final ProjectException expected) {
            assertTrue(expected.getMessage().contains("isSppFile"));
        }
    }
}
