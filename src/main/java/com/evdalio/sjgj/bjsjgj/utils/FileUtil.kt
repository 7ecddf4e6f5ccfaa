package com.evdalio.sjgj.bjsjgj.utils

import java.io.File

object FileUtil {

    /**
     * Creates the directory if it is missing and returns its path.
     */
    fun checkDirPath(dirPath: String): String {
        val dir = File(dirPath)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dirPath
    }
}
