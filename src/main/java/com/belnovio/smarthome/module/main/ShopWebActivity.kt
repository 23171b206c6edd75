/*
 * Shows the shop page full screen in a WebView made in code, with no layout file.
 */
package com.belnovio.smarthome.module.main

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

/**
 * 商城页面
 */
class ShopWebActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        // A plain WebViewClient keeps link taps inside this WebView.
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        webView.loadUrl(SHOP_URL)
    }

    companion object {
        const val SHOP_URL = "http://www.vendor.example/shop.html"
    }
}
