/*
 * Static helpers that delete named files under a directory and copy a file into a directory. Both
 * are built on Commons IO and report success as a boolean, logging errors instead of throwing.
 */
package com.huawei.dap.blu.common.io;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * file operate utils, delete file or copy file.
 */
public class FileOpUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(FileOpUtils.class);

    /**
     * @param parentDir parent dir
     * @param files     delete the file belongs to the parentDir.
     * @return if true,delete successful.
     */
    public static boolean deleteFile(String parentDir, String[] files) {
        // An empty parent directory or a null array is rejected, while an empty array counts as
        // success with nothing to do.
        if (StringUtils.isEmpty(parentDir) || null == files) {
            LOGGER.warn("illegal argument, parent dir {} and delete files {} is illegal.", parentDir, Arrays.toString(files));
            return false;
        }
        if (0 == files.length) {
            return true;
        }
        LOGGER.debug("begin to delete files {}.", Arrays.toString(files));
        IOException exception = null;
        for (String fileName : files) {
            // Each name is resolved relative to parentDir; forceDelete also removes a directory
            // recursively.
            File deleteFile = new File(parentDir, fileName);
            try {
                FileUtils.forceDelete(deleteFile);
            } catch (IOException ioe) {
                LOGGER.error("delete file error because of ", ioe);
            } finally {
                // Retries once if the file still exists after the first attempt, whether or not
                // that attempt threw; only a failure of this retry is recorded.
                if (deleteFile.exists()) {
                    try {
                        FileUtils.forceDelete(deleteFile);
                    } catch (IOException ioe) {
                        exception = ioe;
                        LOGGER.error("force delete file error.", ioe);
                    }
                }
            }
        }

        // Every name is processed even after a failure, and the result is false if any retry
        // failed; a first-attempt error followed by a successful retry counts as success.
        return null == exception;
    }

    /*
     *copy the source file to the dest dir..
     */
    public static boolean copyFile(String source, String dest) {
        if (StringUtils.isEmpty(source) || StringUtils.isEmpty(dest)) {
            LOGGER.error("illegal argument, source {} and dest {} is null.", source, dest);
            return false;
        }
        try {
            // dest names a directory; copyFileToDirectory keeps the source file name and creates
            // the directory if it is missing.
            FileUtils.copyFileToDirectory(new File(source), new File(dest));
        } catch (IOException ioe) {
            LOGGER.error("copy source {} to dest error {} because of {}.", source, dest, ioe);
            return false;
        }
        return true;
    }
}
