/*
 * Turns a path into a URL: a regular file on disk comes first, otherwise the path is looked up as
 * a resource of the current thread's context class loader, and an IOException reports that neither
 * exists.
 */
package com.huawei.dap.auth.security.util;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * 文件工具类
 */
public final class FileUtils {
    private FileUtils() {
    }

    /**
     * 获取文件路径的URL，文件不存在时从类路径中查找
     *
     * @param path 文件路径或类路径资源名
     * @return URL
     * @throws IOException 文件和类路径资源都不存在时
     */
    public static URL getUrl(String path) throws IOException {
        File file = new File(path);
        // isFile is false for a directory, so a directory path falls through to the class path
        // lookup.
        if (file.isFile()) {
            return file.toURI().toURL();
        }
        URL url = Thread.currentThread().getContextClassLoader().getResource(path);
        if (url == null) {
            throw new IOException("File not found: " + path);
        }
        return url;
    }
}
