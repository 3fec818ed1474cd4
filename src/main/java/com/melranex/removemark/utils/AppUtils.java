/*
 * File and string helpers. getString reads resources through the application context from
 * DemoApplication, so callers need no context of their own.
 */
package com.melranex.removemark.utils;

import com.melranex.removemark.DemoApplication;

import java.io.File;

public class AppUtils {

    public static String getString(int resId) {
        return DemoApplication.getContext().getString(resId);
    }

    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }

    // 目录存在返回true，否则创建目录并返回是否创建成功
    public static boolean createOrExistsDir(String path) {
        File dir = new File(path);
        // An existing plain file at path yields false rather than being treated as a directory.
        return dir.exists() ? dir.isDirectory() : dir.mkdirs();
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        // Deletes only regular files. A directory or a missing path returns false.
        return file.isFile() && file.delete();
    }

    // 删除目录及其中所有文件
    public static boolean deleteDir(String path) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Recurses so each subdirectory is emptied before its own delete. Results of the
                // inner deletes are ignored; only the top-level delete is returned.
                if (file.isDirectory()) deleteDir(file.getPath());
                else file.delete();
            }
        }
        return dir.delete();
    }
}
