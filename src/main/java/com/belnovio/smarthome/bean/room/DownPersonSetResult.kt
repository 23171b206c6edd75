/*
 * Downloaded personal settings, carried as one content string.
 */
package com.belnovio.smarthome.bean.room

/**
 * 下载的个性化设置
 */
class DownPersonSetResult {
    var content: String = ""
}
