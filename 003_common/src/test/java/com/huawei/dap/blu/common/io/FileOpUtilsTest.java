/*
 * Checks FileOpUtils on a temporary folder: copying a file into a directory that does not exist
 * yet, and deleting a file, a non-empty folder and a missing name in one call. It also checks that
 * blank or missing arguments are refused with false rather than an exception.
 */
package com.huawei.dap.blu.common.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileOpUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void copiesIntoDirectoryAndDeletesFilesAndFolders() throws Exception {
        File dir = tmp.newFolder("src");
        File a = new File(dir, "a.txt");
        Files.write(a.toPath(), "x".getBytes(StandardCharsets.UTF_8));
        File sub = new File(dir, "sub");
        assertTrue(sub.mkdir());
        Files.write(new File(sub, "b.txt").toPath(), "y".getBytes(StandardCharsets.UTF_8));

        // dest is not created beforehand; the copy lands at dest/a.txt, so the target is treated
        // as a directory.
        String dest = new File(tmp.getRoot(), "dest").getPath();
        assertTrue(FileOpUtils.copyFile(a.getPath(), dest));
        assertEquals("x", new String(Files.readAllBytes(new File(dest, "a.txt").toPath()), StandardCharsets.UTF_8));

        // a file already gone counts as deleted
        assertTrue(FileOpUtils.deleteFile(dir.getPath(), new String[] {"a.txt", "sub", "missing"}));
        // The folder sub still held b.txt, so it is removed with its contents.
        assertFalse(a.exists());
        assertFalse(sub.exists());
    }

    @Test
    public void refusesBadArguments() throws Exception {
        String dir = tmp.getRoot().getPath();
        assertFalse(FileOpUtils.deleteFile("", new String[] {"a"}));
        assertFalse(FileOpUtils.deleteFile(dir, null));
        // An empty name list has nothing to delete and counts as success, while a null list is
        // refused.
        assertTrue(FileOpUtils.deleteFile(dir, new String[0]));
        assertFalse(FileOpUtils.copyFile(null, dir));
        assertFalse(FileOpUtils.copyFile(new File(dir, "missing").getPath(), dir));
    }
}
