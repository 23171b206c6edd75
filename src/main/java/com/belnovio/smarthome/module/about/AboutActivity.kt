/*
 * Shows the installed and latest app versions, draws a QR code for the download page, and runs
 * self-update as the Contract.Presenter that UpdateView calls back into. A tap on the check button
 * first looks for an already downloaded APK that matches the server version and installs it; only
 * if none matches does it fetch version info and hand it to UpdateView. The versioncode field is
 * shared between the startup version request and localFilesApk. Installing depends on API level: O
 * and later need the unknown-sources permission, N and later use a FileProvider content URI, and
 * older versions use a plain file URI.
 */
package com.belnovio.smarthome.module.about

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.widget.Toast

import androidx.core.content.FileProvider

import cn.talrarix.sourdough.etc.QRCodeUtil

import com.tbruyelle.rxpermissions2.RxPermissions
import com.belnovio.smarthome.R
import com.belnovio.smarthome.app.App
import com.belnovio.smarthome.base.activity.BaseActivity
import com.belnovio.smarthome.base.dialog.ConfirmDialog
import com.belnovio.smarthome.module.main.WebActivity
import com.belnovio.smarthome.socketapi.VersionApi
import com.belnovio.smarthome.update.Contract
import com.belnovio.smarthome.update.UpdateView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.activity_about_update.*

import zlc.season.rxdownload3.RxDownload
import zlc.season.rxdownload3.core.Downloading
import zlc.season.rxdownload3.core.Failed
import zlc.season.rxdownload3.core.Mission
import zlc.season.rxdownload3.core.Normal
import zlc.season.rxdownload3.core.Succeed
import zlc.season.rxdownload3.core.Suspend
import zlc.season.rxdownload3.core.Waiting
import zlc.season.rxdownload3.extension.ApkInstallExtension
import zlc.season.rxdownload3.helper.dispose

class AboutActivity : BaseActivity(), Contract.Presenter {

    /**
     * Links the settings screen opened by startInstallPermissionSettingActivity to the branch in
     * onActivityResult.
     */
    private val INSTALL_PACKAGES_REQUEST_CODE = 1
    /**
     * UpdateView receives this activity as both context and presenter, and its apkName names the
     * file that the install and local-check code read.
     */
    private val updateView: UpdateView by lazy {
        UpdateView(this, this)
    }

    /**
     * Confirming the dialog opens the unknown-sources settings page for this app.
     */
    private val installDialog: ConfirmDialog by lazy {
        ConfirmDialog(this, getString(R.string.update_app_confirm)) { startInstallPermissionSettingActivity() }
    }

    /**
     * Holds the download subscription; each downFile call replaces it, and onDestroy disposes only
     * the latest one.
     */
    private var disposable: Disposable? = null
    private var versionDisposable: Disposable? = null
    private var versionName: String? = null
    /**
     * Server version code, which stays 0 until the startup request delivers and also stays 0 if
     * that request fails.
     */
    private var versioncode = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_update)

        vCheckVersion.setOnClickListener {
            if (!localFilesApk()) {
                getApkInfo()
            }
        }

        // On success this fills versioncode and versionName, draws a 480x480 QR bitmap of
        // down_page_url and sets the latest-version label; a non-numeric code makes toInt throw,
        // which RxJava routes to the error lambda, where it is only logged.
        versionDisposable = VersionApi.getVersion()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ versionInfo ->
                    versioncode = versionInfo.code.toInt()
                    versionName = versionInfo.ver
                    val bitmap = QRCodeUtil.createQRCodeBitmap(versionInfo.down_page_url, 480, 480)
                    vScanCode.setImageBitmap(bitmap)
                    vNewVer.text = "最新版本:${versionInfo.ver}"
                }, { e -> Log.e("AboutActivity", "getVersion failed", e) })

        vCurrentVer.text = "当前版本:${UpdateView.versionStr}"
        userAgreement.setOnClickListener { WebActivity.start(this@AboutActivity, "http://www.vendor.example/agreement.html") }
        // This runs before the request above can deliver, so versioncode is still 0 here when
        // localFilesApk compares against it.
        localFilesApk()
    }

    override fun onDestroy() {
        super.onDestroy()
        dispose(disposable)
        dispose(versionDisposable)
    }

    /**
     * Makes a separate version request each time it is called, and UpdateView.showUpdate decides
     * what to show from the result.
     */
    override fun getApkInfo() {
        VersionApi.getVersion()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ versionInfo -> updateView.showUpdate(versionInfo) },
                        { e -> Log.e("AboutActivity", "getVersion failed", e) })
    }

    /**
     * overwrite = true lets a new download replace a file of the same name in filePath.
     */
    override fun downFile(url: String, fileName: String, filePath: String) {
        val mission: Mission = Mission(url = url).apply {
            saveName = fileName
            savePath = filePath
            overwrite = true
        }

        // Each status update resizes and advances the UpdateView progress bar; the downloaded byte
        // count is narrowed to Int for it.
        disposable = RxDownload.create(mission, autoStart = true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { status ->
                    status.formatString()
                    updateView.setMax(status.totalSize)
                    updateView.downLoading(status.downloadSize.toInt())
                    // The label is only written to the log.
                    val text = when (status) {
                        is Normal -> "开始"
                        is Suspend -> "已暂停"
                        is Waiting -> "等待中"
                        is Downloading -> "暂停"
                        is Failed -> "失败"
                        is Succeed -> {
                            // On success the mission is stopped and UpdateView is told the
                            // download finished.
                            RxDownload.stop(mission).subscribe()
                            updateView.downSuccess()
                            "安装"
                        }
                        is ApkInstallExtension.Installing -> "安装中"
                        is ApkInstallExtension.Installed -> "打开"
                        else -> ""
                    }
                    Log.i("下载进度status", "status=$text")
                    Log.i("text", "text=${status.percent()}")
                }

        // Also starts the same mission explicitly, and its result is ignored.
        RxDownload.start(mission)
                .subscribe()
    }

    override fun installApk() {
        getInstallApkIntent()
    }

    /**
     * Back from the unknown-sources settings page, installing is tried again if the result is OK
     * or, on O and later, if the package manager now allows installs; otherwise a failure toast is
     * shown.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == INSTALL_PACKAGES_REQUEST_CODE) {
            if (resultCode == RESULT_OK || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && packageManager.canRequestPackageInstalls())) {
                installApk()
            } else {
                showToast(R.string.fail_apk_update)
            }
        }
    }

    /**
     * 安装下载的APK，按系统版本选择安装方式
     */
    private fun getInstallApkIntent() {
        // Same file that localFilesApk checks: UpdateView.apkPath joined with updateView.apkName.
        val apkFile = File(UpdateView.apkPath, updateView.apkName)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addCategory(Intent.CATEGORY_DEFAULT)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val hasInstallPermission = packageManager.canRequestPackageInstalls()
            if (!hasInstallPermission) {
                // requestEach emits one result per requested name, and only
                // REQUEST_INSTALL_PACKAGES is requested, so each when matches it; both denied
                // branches show the dialog that leads to the settings page.
                RxPermissions(this)
                        .requestEach(Manifest.permission.REQUEST_INSTALL_PACKAGES)
                        .subscribe { permission ->
                            if (permission.granted) {
                                when (permission.name) {
                                    Manifest.permission.REQUEST_INSTALL_PACKAGES -> installApkO()
                                }
                            } else if (permission.shouldShowRequestPermissionRationale) {
                                when (permission.name) {
                                    Manifest.permission.REQUEST_INSTALL_PACKAGES -> installDialog.dialog.show()
                                }
                            } else {
                                when (permission.name) {
                                    Manifest.permission.REQUEST_INSTALL_PACKAGES -> installDialog.dialog.show()
                                }
                            }
                        }
            } else {
                installApkO()
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // FileProvider.getUriForFile throws if no provider with this authority is declared
                // for the app; the read-grant flag lets the installer open the content URI.
                val contentUri = FileProvider.getUriForFile(this, packageName + ".fileprovider", apkFile)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive")
                startActivity(intent)
            } else {
                // Below N a raw file URI is handed to the installer.
                intent.setDataAndType(Uri.parse("file://" + apkFile.path), "application/vnd.android.package-archive")
                startActivity(intent)
            }
        }
    }

    /**
     * android 安装APP
     */
    private fun installApkO() {
        // Builds the same content-URI install intent as the N branch and is used on O and later
        // once install permission is held.
        val apkFile = File(UpdateView.apkPath, updateView.apkName)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addCategory(Intent.CATEGORY_DEFAULT)

        val contentUri = FileProvider.getUriForFile(this, packageName + ".fileprovider", apkFile)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.setDataAndType(contentUri, "application/vnd.android.package-archive")
        startActivity(intent)
    }

    /**
     * 删除APK文件
     */
    private fun deleteApkFile() {
        // Deletes only an existing regular file with this fixed name in UpdateView.apkPath.
        val file = File(UpdateView.apkPath, "orange.apk")
        if (file.exists() && file.isFile) {
            file.delete()
        }
    }

    internal fun startInstallPermissionSettingActivity() {
        // Opens this app's unknown-sources settings page and returns through onActivityResult with
        // INSTALL_PACKAGES_REQUEST_CODE.
        startActivityForResult(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:$packageName")), INSTALL_PACKAGES_REQUEST_CODE)
    }

    /**
     * 读取安装包信息，比对是否是最新版
     */
    private fun localFilesApk(): Boolean {
        val path = UpdateView.apkPath + File.separator + updateView.apkName
        // Returns null when the file is missing or is not a readable package, and then the method
        // returns false.
        val packInfo = packageManager.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES)
        if (packInfo != null) {
            val packName = packInfo.applicationInfo.packageName
            val versionCode = packInfo.versionCode
            val info = App.instance.packageManager.getPackageInfo(App.instance.packageName, 0)
            val installedVersionCode = info.versionCode//自己软件的Code
            // For example, with the installed code 10 and an archive code of 12, it installs if
            // the server code is 12, but returns false if the server code is 13, which leads to a
            // fresh download.
            if (packName == packageName && versionCode > installedVersionCode && versionCode == versioncode) {
                installApk()
                return true
            }
        }
        return false
    }

}
