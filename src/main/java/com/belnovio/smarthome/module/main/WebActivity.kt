/*
 * Shows the page whose address comes in the KEY_URL extra, with JavaScript and DOM storage on;
 * start() builds that intent. The title bar follows each page title the WebView reports, and the
 * back key steps back through the WebView history before it closes the screen.
 */
package com.belnovio.smarthome.module.main

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.belnovio.smarthome.R
import com.belnovio.smarthome.base.view.TitleLayout

/**
 * 网页：打开 url，标题栏显示网页标题；返回键先在网页里后退
 */
class WebActivity : AppCompatActivity() {

    /**
     * Lazy, so the lookup runs only on first use, which comes after setContentView in onCreate.
     */
    private val vWebView by lazy { findViewById<WebView>(R.id.vWebView) }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        val vTitle = findViewById<TitleLayout>(R.id.vWebTitle)
        vWebView.settings.javaScriptEnabled = true
        vWebView.settings.domStorageEnabled = true
        // Links open in this page, not in a browser.
        vWebView.webViewClient = WebViewClient()
        vWebView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                // A missing or empty title leaves the current title in place.
                if (!title.isNullOrEmpty()) vTitle.setTitle(title)
            }
        }
        vWebView.loadUrl(intent.getStringExtra(KEY_URL) ?: "")
    }

    override fun onBackPressed() {
        if (vWebView.canGoBack()) vWebView.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        // Destroys the WebView before super.onDestroy, so it is released together with the
        // activity.
        vWebView.destroy()
        super.onDestroy()
    }

    companion object {
        const val KEY_URL = "url"

        fun start(context: Context, url: String) {
            context.startActivity(Intent(context, WebActivity::class.java).putExtra(KEY_URL, url))
        }
    }
}
