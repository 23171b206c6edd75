/*
 * Extensions that download an APK through the application's RxDownload instance and install it
 * once the download finishes.
 */
package cn.talrarix.sourdough.io

import cn.talrarix.sourdough.context.BaseApplication
import cn.talrarix.sourdough.etc.ALog
import cn.talrarix.sourdough.rx.SimpleObserver
import com.blankj.utilcode.utils.AppUtils
import io.reactivex.Observable
import zlc.season.rxdownload2.RxDownload
import zlc.season.rxdownload2.entity.DownloadStatus

fun RxDownload.installApp(url: String) {
  // Only the first real file is installed; a missing file list or first entry does nothing.
  getRealFiles(url)?.let { it[0]?.let { file -> AppUtils.installApp(BaseApplication.instance, file) } }
}

fun BaseApplication.updateApp(url: String): Observable<DownloadStatus> {
  // This subscription starts the download on its own, whether or not the returned stream is ever
  // subscribed.
  downloader.serviceDownload(url).subscribe(SimpleObserver.with {
    ALog.e("正在下载最新版的 APP")
  })

  // Installing and logging run inside map, so they only happen while the returned Observable is
  // subscribed.
  return downloader.receiveDownloadStatus(url).map {
    when (it.flag) {
      9995 -> downloader.installApp(url)
      9996 -> ALog.e("下载失败：" + it.error.toString())
      9994 -> ALog.e("取消下载")
    }
    it.downloadStatus
  }
}
