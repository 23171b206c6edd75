// Stand-in for the RxDownload3 library (zlc.season.rxdownload3), which no registry serves: written from this app's callers.
package zlc.season.rxdownload3.extension

import zlc.season.rxdownload3.core.Status

/** Install states of a downloaded APK (the app only matches on them; the stand-in never installs). */
class ApkInstallExtension {
    class Installing(status: Status) : Status(status)

    class Installed(status: Status) : Status(status)
}
