/*
 * Fetches an article by the id in the "data" extra through Api.Article and renders its HTML
 * content in the WebView. LoadData sends the request. A LoadingHelper bound to the WebView
 * receives the result in __onComplete, which wraps the content in a styled HTML head before
 * loading it. The listener must be registered before _refreshData starts the request, or the
 * result would have no handler.
 */
package com.belravex.store.ui.common

import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.widget.TextView
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.home.ArticleEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Htmls
import kotlinx.android.synthetic.main.activity_web.*

class WebArticleActivity : BaseActivity() {

    // Assigned in onCreate before any use.
    private lateinit var loadData: LoadData<ArticleEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        findViewById<TextView>(R.id.tv_titleBar_title).apply {
            text = intent?.getStringExtra(Intent.EXTRA_TITLE) ?: ""
        }
        // May be null; it is sent unchanged as the "identify" parameter.
        val id = intent?.getStringExtra("data")
        webView.settings.setJavaScriptCanOpenWindowsAutomatically(true)
        webView.settings.setUseWideViewPort(true)
        webView.settings.setJavaScriptEnabled(true);
        loadData = LoadData(Api.Article, this)
        loadData._setOnLoadingListener(object : LoadingHelper<ArticleEntity>(findViewById<WebView>(R.id.webView), loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<ArticleEntity>) {
                // The CSS stretches every img to the full width with auto height. The viewport
                // meta fixes the scale at 1.0, so the article cannot be zoomed.
                findViewById<WebView>(R.id.webView).loadDataWithBaseURL(null, _Htmls.addHtmlHead(result.data.content, "img { height: auto; width: auto; width:100%;}", "", "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0\"/>"), "text/html", "utf-8", null)
            }

        })
        // Runs after the listener is set, so __onComplete receives the response.
        loadData._refreshData("identify" to id)
    }
}
