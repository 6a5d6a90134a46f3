/*
 * Extracts zip archives into a directory and lists their entry names. unzip streams entries in
 * archive order and rejects any entry whose canonical path falls outside the canonical
 * destination. It creates directories for directory entries and parent directories for file
 * entries, then copies the bytes. listZip reads the archive's entry table and can skip directory
 * entries.
 */
package com.huawei.dap.util.unzip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;

/**
 * unzip tool.
 *
 */
public class UnzipTool {

  /** unzip. */
  public void unzip(String srcFile, String dstPath) throws IOException {
    // canonical target root, used to keep entries inside the destination
    String basePath = FileUtils.getFile(dstPath + File.separator).getCanonicalPath();
    // The trailing separator stops sibling names from matching, e.g. base /data/out must not
    // accept /data/out2/x.
    String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    try (FileInputStream fis = new FileInputStream(FileUtils.getFile(srcFile));
        ZipInputStream zis = new ZipInputStream(fis)) {
      ZipEntry entry;
      while ((entry = zis.getNextEntry()) != null) {
        String entryName = entry.getName();
        File file = FileUtils.getFile(dstPath + File.separator + entryName);
        String filePath = file.getCanonicalPath();
        // An entry like ../x.txt resolves above basePath and aborts the whole extraction; files
        // already written stay on disk.
        if (!filePath.equals(basePath) && !filePath.startsWith(basePrefix)) {
          throw new IOException("entry outside target dir:" + entryName);
        }
        if (entry.isDirectory()) {
          File newDir = FileUtils.getFile(file.getCanonicalPath());
          // An existing directory passes; mkdirs returning false is an error only when the
          // directory still does not exist.
          if (!newDir.exists() && !newDir.mkdirs()) {
            throw new IOException("mkdir failed:" + dstPath);
          }
          continue;
        }
        // A file entry may come before its directory entry, so its parents are created here.
        FileUtils.forceMkdirParent(file);
        // An existing file at this path is overwritten.
        try (FileOutputStream fos = new FileOutputStream(file)) {
          int count;
          byte[] buffer = new byte[1024];
          // read returns -1 at the end of the current entry, not of the archive.
          while ((count = zis.read(buffer)) > 0) {
            fos.write(buffer, 0, count);
          }
        }
      }
    }
  }

  /** listZip. */
  public String[] listZip(String path, boolean onlyFile) throws IOException {
    List<String> files = new LinkedList<>();
    try (ZipFile zipFile = new ZipFile(FileUtils.getFile(path))) {
      Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
      while (zipEntries.hasMoreElements()) {
        ZipEntry zipEntry = zipEntries.nextElement();
        if (onlyFile && zipEntry.isDirectory()) {
          continue;
        }
        files.add(zipEntry.getName());
      }
      // Names keep archive order, and directory names are included unless onlyFile is set; an
      // archive with no entries gives an empty array.
      return files.toArray(new String[files.size()]);
    }
  }
}
