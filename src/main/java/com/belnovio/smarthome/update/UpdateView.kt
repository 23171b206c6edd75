/*
 * Shows the app-update flow: it compares the installed versionCode with the server's code, asks
 * the user to download, drives a horizontal progress dialog from the presenter's callbacks and
 * offers installation when the download completes. Control passes from the presenter's
 * `showUpdate`, through the user's confirmation, to `downFile`, which shows the dialog and asks
 * the presenter to download into `apkPath`. The presenter then calls `setMax` and `downLoading`,
 * and finally `downSuccess`, which hands installation back to `presenter.installApk`.
 */
package com.belnovio.smarthome.update

import android.app.ProgressDialog
import android.content.Context
import android.content.pm.PackageManager
import android.os.Environment
import cn.talrarix.sourdough.etc.ALog
import com.blankj.utilcode.utils.ToastUtils
import com.belnovio.smarthome.R
import com.belnovio.smarthome.app.App
import com.belnovio.smarthome.bean.version.UpdateInfo
import java.io.File

class UpdateView(val context: Context, private val presenter: Contract.Presenter) : Contract.View {

    /**
     * File name given to the presenter together with `apkPath` as the download target.
     */
    val apkName = "orange.apk"
    /**
     * Set by `showUpdate` to the installed versionCode; it stays -1 if the package lookup throws.
     */
    var now_version: Int = -1
    /**
     * Built lazily on first use, so one dialog instance is shared by `setMax`, `downLoading` and
     * `downFile` across downloads.
     */
    private val progressDialog: ProgressDialog by lazy {
        ProgressDialog(context).apply {
            this.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            this.setTitle("正在下载")
            this.setMessage("请稍候...")
            this.progress = 0
        }
    }

    companion object {
        /**
         * Recomputed on each access: the app-specific external "apk" directory when storage is
         * mounted, otherwise filesDir plus "/apk".
         */
        val apkPath: String
            get() {
                val context: Context = App.instance.applicationContext
                val apkPath: String
                if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                    apkPath = context.getExternalFilesDir("apk")!!.absolutePath
                } else {
                    apkPath = context.filesDir.absolutePath + File.separator + "apk"
                }
                return apkPath
            }

        /**
         * Returns the installed versionName, or an empty string when the lookup throws
         * NameNotFoundException.
         */
        val versionStr: String get() {
            try {
                return App.instance.getPackageManager().getPackageInfo(App.instance.packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                return ""
            }
        }
    }

    override fun showUpdate(updateInfo: UpdateInfo) {
        try {
            now_version = App.instance.getPackageManager().getPackageInfo(App.instance.packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        // Only exact equality counts as current: installed 12 and server 12 gives the toast, while
        // server 11 or 13 both open the dialog.
        if (now_version == updateInfo.code.toInt()) {
            ToastUtils.showShortToast("已经是最新版本")
            ALog.i("版本号:$now_version")
        } else {
            val builder: android.app.AlertDialog.Builder = android.app.AlertDialog.Builder(context)
            // 设置图标
            builder.setIcon(R.mipmap.orange_launcher_round)
            builder.setTitle("请更新app到最新版本:${updateInfo.ver}")
            builder.setMessage(updateInfo.ver)
            // Not cancelable, so the user must choose one of the two buttons.
            builder.setCancelable(false)
            builder.setPositiveButton("确定") { _, _ -> downFile(updateInfo.url) }
            builder.setNegativeButton("取消") { _, _ -> }
            builder.create().show()
        }
    }

    override fun downLoading(progress: Int) {
        progressDialog.progress = progress
    }

    override fun downSuccess() {
        if (progressDialog.isShowing) {
            progressDialog.dismiss()
        }
        val builder: android.app.AlertDialog.Builder = android.app.AlertDialog.Builder(context)
        // 设置图标
        builder.setIcon(R.mipmap.orange_launcher_round)
        builder.setTitle("下载完成")
        builder.setMessage("是否安装")
        builder.setCancelable(false)
        builder.setPositiveButton("确定") { _, _ -> presenter.installApk() }
        builder.setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }
        builder.create().show()
    }

    override fun downFial() {
    }

    /**
     * The Long is narrowed with `toInt`, and later `downLoading` values are shown relative to this
     * max.
     */
    override fun setMax(max: Long) {
        progressDialog.max = max.toInt()
    }


    private fun downFile(url: String) {
        // The dialog is shown before the request, so progress callbacks update a visible dialog.
        progressDialog.show()
        presenter.downFile(url, apkName, apkPath)
    }

    override fun showError(msg: String) {
    }
}
