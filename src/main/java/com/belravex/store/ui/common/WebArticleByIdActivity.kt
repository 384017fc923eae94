/*
 * Fetches one article by id and shows its HTML body in a WebView. onCreate reads the id from the
 * "data" extra, sets up the title bar and WebView, and then starts the ArticleById request with
 * that id. When the loading listener receives the result, it stores the entity in data and wraps
 * its content in an HTML head before loading it. The share button reads that stored entity, so it
 * does nothing until a result has arrived.
 */
package com.belravex.store.ui.common

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.home.ArticleEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.belravex.store.utils.DialogUtils
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Htmls

class WebArticleByIdActivity : BaseActivity(), View.OnClickListener {

    private lateinit var loadData: LoadData<ArticleEntity>
    private lateinit var id: String
    /**
     * Null until the request's result is delivered; onClick returns early while it is null.
     */
    var data: ArticleEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        // The !! throws if the "data" extra is missing, so callers must pass the article id under
        // that key.
        id = intent?.getStringExtra("data")!!
        initView()
        initRequest()
    }


    private fun initRequest() {
        loadData = LoadData<ArticleEntity>(Api.ArticleById, this)
        // The helper is given the same WebView that later receives the HTML, together with
        // loadData.
        loadData._setOnLoadingListener(object : LoadingHelper<ArticleEntity>(findViewById<WebView>(R.id.webView), loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<ArticleEntity>) {
                this@WebArticleByIdActivity.data = result.data
                // The CSS makes images 100% wide with auto height so wide pictures fit the screen,
                // and the viewport meta sets minimum and maximum scale to 1.0, which prevents
                // zooming.
                val html = _Htmls.addHtmlHead(
                    result.data.content,
                    "img { height: auto; width: auto; width:100%;}",
                    "",
                    "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0\"/>"
                )
                // With a null base URL, relative links and images in the content have no host to
                // resolve against.
                findViewById<WebView>(R.id.webView).loadDataWithBaseURL(null, html, "text/html", "utf-8",null)

            }
        })
        // Sends the id from the intent as the "id" request parameter.
        loadData._refreshData("id" to id)
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_titleBar_title).text = intent?.getStringExtra(Intent.EXTRA_TITLE) ?: ""
        findViewById<TextView>(R.id.tv_titleBar_right).visibility = View.VISIBLE
        // Places the share icon in the end slot with no text-side padding changes.
        findViewById<TextView>(R.id.tv_titleBar_right).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_share_theme, 0)
        findViewById<TextView>(R.id.tv_titleBar_right).setOnClickListener(this)
        findViewById<WebView>(R.id.webView).settings.javaScriptCanOpenWindowsAutomatically = true
        findViewById<WebView>(R.id.webView).settings.useWideViewPort = true
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_titleBar_right -> {
                // The elvis return skips the dialog when no article has loaded yet.
                DialogUtils.showShareTrain(this, data ?: return)
            }
        }
    }
}
