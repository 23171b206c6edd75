// Stand-in for the RxDownload3 library (zlc.season.rxdownload3), which no registry serves: written from this app's callers.
package zlc.season.rxdownload3.core

import java.util.Locale

/** Progress of a mission: bytes downloaded and total bytes (0 when not known yet). */
open class Status(val downloadSize: Long = 0L, val totalSize: Long = 0L) {
    constructor(status: Status) : this(status.downloadSize, status.totalSize)

    /** "downloaded/total", e.g. "1.20MB/5.00MB". */
    fun formatString(): String = "${format(downloadSize)}/${format(totalSize)}"

    /** Percentage with two decimals, e.g. "42.50%". */
    fun percent(): String =
        String.format(Locale.US, "%.2f%%", if (totalSize > 0) downloadSize * 100.0 / totalSize else 0.0)

    private fun format(size: Long): String = when {
        size >= 1024L * 1024 * 1024 -> String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024))
        size >= 1024L * 1024 -> String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024))
        size >= 1024L -> String.format(Locale.US, "%.2fKB", size / 1024.0)
        else -> "${size}B"
    }
}

/** Not started. */
class Normal(status: Status) : Status(status)

/** Stopped by RxDownload.stop. */
class Suspend(status: Status) : Status(status)

/** Started, request not answered yet. */
class Waiting(status: Status) : Status(status)

/** Bytes are arriving. */
class Downloading(status: Status) : Status(status)

/** The download failed with throwable. */
class Failed(status: Status, val throwable: Throwable) : Status(status)

/** The file is complete at the mission's savePath/saveName. */
class Succeed(status: Status) : Status(status)
