/*
 * Context extensions that choose a cache directory and a file root, preferring external storage
 * and falling back to internal storage.
 */
package cn.talrarix.sourdough.io

import android.content.Context
import android.os.Environment
import com.blankj.utilcode.utils.SDCardUtils

/**
 * 获取缓存路径，如果有 SD 卡就返回 SD 卡的外部缓存路径，如果没有 SD 卡就返回内部缓存路径
 */
val Context.cachePath: String
  get() = (if (SDCardUtils.isSDCardEnable()) externalCacheDir else cacheDir)!!.path

/**
 * 如果外部存储可用，返回文件根路径，否则返回内部存储路径
 */
val Context.fileRoot: String
  get() = when (Environment.getExternalStorageState()) {
    // getExternalFilesDir can still return null while mounted, so filesDir is the fallback.
    Environment.MEDIA_MOUNTED -> getExternalFilesDir(null)?.absolutePath ?: filesDir.absolutePath
    else -> filesDir.absolutePath
  }
