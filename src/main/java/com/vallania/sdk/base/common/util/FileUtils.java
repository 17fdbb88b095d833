/*
 * File helpers: create a folder path together with its missing parents, and check that a file
 * exists, is regular and has at least one byte.
 */
package com.vallania.sdk.base.common.util;

import java.io.File;

public final class FileUtils {

    private FileUtils() {
    }

    public static void createDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * An existing, non-empty regular file.
     */
    public static boolean isValidFile(File file) {
        return file != null && file.exists() && file.isFile() && file.length() > 0;
    }
}
