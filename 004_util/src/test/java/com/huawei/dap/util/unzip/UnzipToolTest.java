/*
 * Tests UnzipTool on small archives built in a temporary folder. Files land at their entry paths,
 * with parent folders made even when the archive has no folder entry. Listings come back in
 * archive order, with or without folder entries. An entry whose path climbs out of the target
 * folder is refused.
 */
package com.huawei.dap.util.unzip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UnzipToolTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each entry's content is its own name, so the reads below can tell which entry landed where.
     * Names ending in / become folder entries with no data.
     */
    private String zip(String... names) throws IOException {
        File file = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                if (!name.endsWith("/")) {
                    out.write(name.getBytes());
                }
                out.closeEntry();
            }
        }
        return file.getPath();
    }

    @Test
    public void unzipsAndLists() throws Exception {
        String zip = zip("dir/", "dir/a.txt", "b.txt");
        File dst = tmp.newFolder("out");
        new UnzipTool().unzip(zip, dst.getPath());
        // no folder entry for the file's folders
        new UnzipTool().unzip(zip("c/d/e.txt"), dst.getPath());
        assertEquals("c/d/e.txt", new String(Files.readAllBytes(new File(dst, "c/d/e.txt").toPath())));
        assertEquals("dir/a.txt", new String(Files.readAllBytes(new File(dst, "dir/a.txt").toPath())));
        assertEquals("b.txt", new String(Files.readAllBytes(new File(dst, "b.txt").toPath())));
        // With false every entry is listed, folders included; with true, names ending in / such as
        // dir/ are left out.
        assertArrayEquals(new String[] {"dir/", "dir/a.txt", "b.txt"}, new UnzipTool().listZip(zip, false));
        assertArrayEquals(new String[] {"dir/a.txt", "b.txt"}, new UnzipTool().listZip(zip, true));
    }

    @Test
    public void refusesEntryOutsideTarget() throws Exception {
        File dst = tmp.newFolder("out");
        try {
            // ../evil.txt resolves to the temporary root, one level above out. The unzip must
            // throw IOException without writing the file there, as the check below confirms.
            new UnzipTool().unzip(zip("../evil.txt"), dst.getPath());
            fail("escaped the target folder");
        } catch (IOException expected) {
            assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
        }
    }
}
