package com.belnovio.smarthome.module.scan.share

import android.net.Uri

class QrCodeUrl(private val urlStr: String) {
    /**
     * Parsed once, on first access.
     */
    val url: Uri by lazy { Uri.parse(urlStr) }

    /**
     * Returns null when the URL has no "type" parameter or is not hierarchical (a "WIFI:" or
     * "mailto:" code). Compare the result against the VALUE_ constants.
     */
    fun type(): String? = if (url.isHierarchical) url.getQueryParameter(KEY_TYPE) else null

    companion object {
        const val KEY_TYPE = "type"

        const val VALUE_APP = "app"
        const val VALUE_GATEWAY_PT = "gw_pt"
        const val VALUE_GATEWAY_MAC = "gw_mac"
        const val VALUE_MUSIC = "music"
        const val VALUE_SHARE_WIFI_DEVICE = "sharewifi"
    }

}
