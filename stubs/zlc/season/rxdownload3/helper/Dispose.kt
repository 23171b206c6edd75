// Stand-in for the RxDownload3 library (zlc.season.rxdownload3), which no registry serves: written from this app's callers.
package zlc.season.rxdownload3.helper

import io.reactivex.disposables.Disposable

/** Disposes the disposable if it is set and not disposed yet. */
fun dispose(disposable: Disposable?) {
    if (disposable != null && !disposable.isDisposed) {
        disposable.dispose()
    }
}
