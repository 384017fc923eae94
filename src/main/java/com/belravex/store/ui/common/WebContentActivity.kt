/*
 * Renders an HTML string passed in the "data" extra and makes every image open in
 * PhotoViewActivity. A JavaScript bridge is registered under the name "zt". After each page
 * finishes loading, injected script gives each img element an onclick that calls zt.openImage with
 * the image's src. The WebViewClient also intercepts resource loads. On API 21 and above, http(s)
 * image URLs that the default handler does not serve are fetched directly with a Referer of
 * Constant.BASE_HOST and streamed back to the page.
 */
package com.belravex.store.ui.common

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.belravex.store.Constant
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import org.jetbrains.anko.internals.AnkoInternals
import java.net.HttpURLConnection
import java.net.URL

class WebContentActivity : BaseActivity() {
    /**
     * Only methods carrying the WebView JavascriptInterface annotation can be called from page
     * script through this object.
     */
    class JavascriptInterface(val context: Context) {
        @SuppressLint("JavascriptInterface", "JavascriptInterface")
        @android.webkit.JavascriptInterface //or else doesnt trigger
        fun openImage(url: (String)) {
            // Wraps the single clicked URL in a one-element list under the "data" key.
            AnkoInternals.internalStartActivity(context, PhotoViewActivity::class.java, arrayOf("data" to arrayListOf(url)))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        findViewById<TextView>(R.id.tv_titleBar_title).text = intent?.getStringExtra(Intent.EXTRA_TITLE) ?: ""
        // A missing extra yields an empty page rather than a crash.
        var html = intent?.getStringExtra("data") ?: ""
        findViewById<WebView>(R.id.webView).settings.javaScriptCanOpenWindowsAutomatically = true
        // Together with the wide viewport and overview mode, the page is laid out wide and then
        // zoomed out to fit the screen width.
        findViewById<WebView>(R.id.webView).settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        findViewById<WebView>(R.id.webView).settings.useWideViewPort = true
        findViewById<WebView>(R.id.webView).settings.loadWithOverviewMode = true
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        // The name "zt" must match window.zt in the script injected in onPageFinished.
        findViewById<WebView>(R.id.webView).addJavascriptInterface(JavascriptInterface(this), "zt")
        findViewById<WebView>(R.id.webView).loadDataWithBaseURL(null, html, "text/html", "utf-8", null)

        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)

                // Binds handlers to the img elements that exist at page-finish time; the script
                // runs again on every later page finish.
                findViewById<WebView>(R.id.webView).loadUrl("javascript:(function(){" +
                        "var objs = document.getElementsByTagName(\"img\"); " +
                        "for(var i=0;i<objs.length;i++)  " +
                        "{    objs[i].onclick=function()    " +
                        "  {          window.zt.openImage(this.src);      }  " +
                        "}" +
                        "})()")
            }

            // WebView calls this off the UI thread, which is why the blocking HTTP connection
            // below can be opened here.
            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest): WebResourceResponse? {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    request.requestHeaders?.put("Referer", Constant.BASE_HOST)
                }
                // The default returns null, which lets the WebView load the resource itself.
                var result = super.shouldInterceptRequest(view, request)
                if (result == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The "http" prefix also matches https, and other schemes fall back to normal
                    // loading.
                    if (!request.url.toString().startsWith("http")) return result
                    if (request.url.toString().endsWith(".jpg") ||
                            request.url.toString().endsWith(".png") ||
                            request.url.toString().endsWith("gif")) {
                        try {
                            val connection = URL(request.url.toString()).openConnection() as HttpURLConnection
                            connection.doInput = true
                            connection.addRequestProperty("Referer", Constant.BASE_HOST)
                            connection.connect()
                            // The response declares image/jpeg, status 200 and no headers, and
                            // streams the body straight from the connection.
                            result = WebResourceResponse(
                                    "image/jpeg", "UTF-8", 200, "reasonPhrase",
                                    mutableMapOf(), connection.inputStream
                            )
                        } catch (e: Exception) {
                            // On failure, result stays null, so the WebView falls back to loading
                            // the image itself.
                            e.printStackTrace()
                        }
                    }
                }
                return result
            }
        }
    }
}
