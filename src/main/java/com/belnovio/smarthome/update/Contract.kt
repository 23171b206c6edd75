/*
 * Declares the two sides of the app update screen. The presenter's three calls return nothing, so
 * results can reach the screen only through the View methods.
 */
package com.belnovio.smarthome.update

import com.belnovio.smarthome.bean.version.UpdateInfo

/**
 * 应用更新：Presenter 取版本、下载和安装，View 显示结果和进度
 */
interface Contract {
    interface Presenter {
        fun getApkInfo()
        fun downFile(url: String, fileName: String, filePath: String)
        fun installApk()
    }

    interface View {
        fun showUpdate(updateInfo: UpdateInfo)
        fun downLoading(progress: Int)
        fun downSuccess()
        fun downFial()
        fun setMax(max: Long)
        fun showError(msg: String)
    }
}
