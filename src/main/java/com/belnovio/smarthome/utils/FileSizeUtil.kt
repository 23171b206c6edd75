package com.belnovio.smarthome.utils

import java.io.File
import java.text.DecimalFormat

/**
 * 文件或文件夹大小
 */
object FileSizeUtil {

    /**
     * The size of the file, or of all files under the folder, in the largest fitting unit, e.g.
     * "1.25MB"; a missing path gives "0B".
     */
    @JvmStatic
    fun getAutoFileOrFilesSize(filePath: String): String = formatFileSize(sizeOf(File(filePath)))

    private fun sizeOf(file: File): Long =
        if (file.isDirectory) file.listFiles()?.sumOf { sizeOf(it) } ?: 0 else file.length()

    private fun formatFileSize(size: Long): String {
        val df = DecimalFormat("#.00")
        return when {
            size == 0L -> "0B"
            size < 1024 -> "${size}B"
            size < 1024 * 1024 -> df.format(size / 1024.0) + "KB"
            size < 1024 * 1024 * 1024 -> df.format(size / 1048576.0) + "MB"
            else -> df.format(size / 1073741824.0) + "GB"
        }
    }
}
