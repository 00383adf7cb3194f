/*
 * Measures and empties the app's internal and external cache folders by walking their file trees
 * recursively.
 */
package com.norberen.jiayuclient.utils;

import android.content.Context;

import java.io.File;

/**
 * The app's cache: its internal and external cache folders (Glide's image cache among them).
 */
public class CacheManager {

    public static String getTotalCacheSize(Context context) throws Exception {
        // getExternalCacheDir can return null when external storage is unavailable, and
        // getFolderSize counts that as 0.
        double size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        // Divides by 1024 until the size is under 1024, stopping at GB. For example, 1,572,864
        // bytes becomes "1.50MB", while 512 bytes stays "512B" with no decimals.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return (unit == 0 ? String.valueOf((long) size) : String.format("%.2f", size)) + units[unit];
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        File[] children = file.listFiles();
        // listFiles returns null for a plain file, which then counts its own length.
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteContents(child);
            // Children are emptied before they are deleted, because File.delete removes only empty
            // folders. The cache folders themselves are kept.
            child.delete();
        }
    }
}
