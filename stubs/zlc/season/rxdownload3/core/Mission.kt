// Stand-in for the RxDownload3 library (zlc.season.rxdownload3), which no registry serves: written from this app's callers.
package zlc.season.rxdownload3.core

/** What to download: the URL, the file name and folder to save it as, and whether to replace an existing file. */
open class Mission(
    var url: String,
    var saveName: String = "",
    var savePath: String = "",
    var overwrite: Boolean = false
)
