/*
 * Small file helpers that tolerate null or missing input and report the outcome as a boolean.
 */
package com.galleren.myvideo.util;

import java.io.File;

public class FileUtil {

    /**
     * 创建文件夹（含上级目录）
     */
    public static boolean createFolder(File folder) {
        // An existing directory counts as success; a plain file at the path makes mkdirs return
        // false.
        return folder.isDirectory() || folder.mkdirs();
    }

    public static boolean deleteFile(File file) {
        return file != null && file.exists() && file.delete();
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }
}
