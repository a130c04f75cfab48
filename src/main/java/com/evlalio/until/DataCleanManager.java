/*
 * Measures and empties the app's internal and external cache folders by walking their trees. The
 * external folder is used only while external storage is mounted. Sizes are summed file lengths,
 * formatted by Utils.getDataSize.
 */
package com.evlalio.until;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 应用缓存的统计与清理（内部缓存目录与外部缓存目录）
 */
public class DataCleanManager {

    /**
     * 缓存总大小（已格式化，如 1.2MB）
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        long cacheSize = getFolderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // getExternalCacheDir can return null; getFolderSize then counts 0.
            cacheSize += getFolderSize(context.getExternalCacheDir());
        }
        return Utils.getDataSize(cacheSize);
    }

    /**
     * 清空内部与外部缓存目录（保留目录本身）
     */
    public static void clearAllCache(Context context) {
        clearDirContent(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            clearDirContent(context.getExternalCacheDir());
        }
    }

    private static void clearDirContent(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        String[] children = dir.list();
        if (children == null) {
            return;
        }
        for (String child : children) {
            // Results are ignored, so a child that fails to delete is skipped and the remaining
            // children are still tried.
            deleteDir(new File(dir, child));
        }
    }

    /**
     * 删除文件或整个目录
     * @return 是否删除成功
     */
    public static boolean deleteDir(File dir) {
        if (dir == null) {
            return false;
        }
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (String child : children) {
                    // Stops at the first child that fails and returns false, leaving later
                    // siblings and the directory itself in place.
                    if (!deleteDir(new File(dir, child))) {
                        return false;
                    }
                }
            }
        }
        return dir.delete();
    }

    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null when the folder can't be read; such a folder counts as 0 bytes.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }
}
