/*
 * Opens the URL from the "data" string extra in the layout's WebView, with JavaScript enabled and
 * the page scaled to fit the screen width. The title comes from Intent.EXTRA_TITLE.
 */
package com.belravex.store.ui.common

import android.content.Intent
import android.os.Bundle
import android.webkit.WebSettings
import android.widget.TextView
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import kotlinx.android.synthetic.main.activity_web.*

class WebActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        findViewById<TextView>(R.id.tv_titleBar_title).apply {
            text = intent?.getStringExtra(Intent.EXTRA_TITLE) ?: ""
        }
        val url = intent?.getStringExtra("data") ?: ""
        webView.settings.setJavaScriptCanOpenWindowsAutomatically(true)
        webView.settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS)
        // A wide viewport together with overview mode zooms pages out to fit the screen width.
        webView.settings.setUseWideViewPort(true)
        webView.settings.setLoadWithOverviewMode(true)
        webView.settings.setJavaScriptEnabled(true);
        // A missing or blank URL leaves the WebView empty.
        if (url.isNotBlank()) {
            webView.loadUrl(url)
        }
    }
}
