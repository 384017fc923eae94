/*
 * Sets the title bar text by id, enables JavaScript on the WebView, then loads
 * Constant.SERVICE_LINK. setContentView must come first, since both views are looked up in that
 * layout.
 */
package com.belravex.store.ui.more

import android.os.Bundle
import android.widget.TextView
import com.belravex.store.Constant
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import kotlinx.android.synthetic.main.activity_web.*

/**
 * Customer service: the service chat page opened in the shared web layout.
 */
class ServiceActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        findViewById<TextView>(R.id.tv_titleBar_title).text = "联系客服"
        webView.settings.setJavaScriptEnabled(true)
        webView.loadUrl(Constant.SERVICE_LINK)
    }
}
