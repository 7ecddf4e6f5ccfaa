package com.evdalio.sjgj.bjsjgj.utils

import android.content.Context
import android.os.Environment
import java.io.File
import java.util.Locale

/**
 * The app's cache: the internal cache directory and, when mounted, the external one.
 */
object DataCleanManager {

    /**
     * The cache size in megabytes with one decimal, e.g. "0.0M".
     */
    fun getTotalCacheSize(context: Context): String {
        val bytes = cacheDirs(context).sumOf { sizeOf(it) }
        return String.format(Locale.US, "%.1fM", bytes / 1024.0 / 1024.0)
    }

    /**
     * Deletes everything inside the cache directories.
     */
    fun clearAllCache(context: Context) {
        cacheDirs(context).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }

    private fun cacheDirs(context: Context): List<File> {
        val external = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) context.externalCacheDir else null
        return listOfNotNull(context.cacheDir, external)
    }

    private fun sizeOf(file: File): Long = file.walkTopDown().filter { it.isFile }.sumOf { it.length() }
}
