/*
 * Shows an activity page: it reads the activity key from the intent, loads the page info with a
 * progress listener, then renders the returned HTML in a WebView and hands the same data to the
 * share dialog. The WebViewClient adds a Referer for requests and fetches images itself so that
 * they carry it. Clicks are ignored until the data has arrived. The buy button is shown only to
 * member type 2, and it opens order confirmation with the activity's goods, batch and spec.
 */
package com.belravex.store.ui.active

import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.belravex.store.Constant
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.active.ActiveInfoEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.ui.order.ConfirmOrderActivity
import com.belravex.store.widget.dialog.ShareActiveDialog
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.widget.view._LinearLayout
import com.zhusx.core.widget.view._TextView
import org.jetbrains.anko.startActivity
import java.net.HttpURLConnection
import java.net.URL

class ActivesActivity : BaseActivity() {

    private var data: ActiveInfoEntity? = null
    private lateinit var key:String
    private lateinit var shareDialog: ShareActiveDialog
    private lateinit var loadData: LoadData<ActiveInfoEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_active)

        // The extra is required: if it is missing, this throws before the views or the request are
        // set up.
        key = intent?.getStringExtra(Constant.EXTRA_STRING_ID)!!
        initView()
        initRequest()
    }

        private fun initRequest() {
        loadData = LoadData(Api.ActiveInfo, this)
        loadData._setOnLoadingListener(object : SimpleProgressRequestListener<ActiveInfoEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<ActiveInfoEntity>) {
                initData(result.data)
            }
        })
        // The key is sent as the activityKey parameter. On success, initData keeps the entity that
        // the click handlers need.
        loadData._refreshData("activityKey" to key)
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_titleBar_right).setOnClickListener(this)
        findViewById<_LinearLayout>(R.id.tv_share).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_buy).setOnClickListener(this)
        shareDialog = ShareActiveDialog(this)
        // With no user the level defaults to "4", so guests never see the buy button. When buy is
        // hidden, the share button takes the theme background instead.
        val level = UserInfoManager.user?.shopMemberType ?: "4"
        if (level == "2") {
            findViewById<_TextView>(R.id.tv_buy).visibility = View.VISIBLE
        } else {
            findViewById<_TextView>(R.id.tv_buy).visibility = View.GONE
            findViewById<_LinearLayout>(R.id.tv_share).setBackgroundResource(R.drawable.btn_theme_bg)
        }
        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest): WebResourceResponse? {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // On Lollipop and later, the request's header map gets a Referer entry before
                    // the default handling runs.
                    val headers = request.requestHeaders
                    headers?.put("Referer", Constant.BASE_HOST)
                }
                // The base WebViewClient returns null, so the WebView loads the resource itself
                // unless the image branch below supplies a response.
                var ret = super.shouldInterceptRequest(view, request)
                if (ret == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val url = request.url.toString()
                    if (url.startsWith("http")) {
                        // Only URLs ending in .jpg, .png or gif are fetched here. A URL ending in
                        // .webp, for example, returns null and loads normally.
                        if (!url.endsWith(".jpg")
                            && !url.endsWith(".png")
                            && !url.endsWith("gif")
                        ) {
                            return ret
                        }
                        // Fetch images ourselves so the Referer header is sent
                        try {
                            val connection = URL(request.url.toString()).openConnection() as HttpURLConnection
                            connection.setDoInput(true)
                            connection.addRequestProperty("Referer", Constant.BASE_HOST)
                            connection.connect()
                            // The connection's input stream becomes the response body. If anything
                            // throws, ret stays null and the WebView does its own load.
                            ret = WebResourceResponse("image/jpeg", "UTF-8", 200, "reasonPhrase", mutableMapOf<String, String>(), connection.inputStream)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                return ret
            }
        }
    }

    internal fun initData(data: ActiveInfoEntity) {
        this.data = data
        shareDialog.setData(data, key)
        // The viewport meta and the img rule scale the content's images to the screen width and
        // keep their proportions.
        val html = """<html><head><meta name="viewport" content="width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0"/><style>img { height: auto; width: auto; width:100%;}</style></head><body>${data.content}</body></html>"""
        // With a null base URL, the HTML is loaded without an origin page.
        findViewById<WebView>(R.id.webView).loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
    }


    override fun onClick(v: View) {
        // Clicks before the info loads do nothing, which also keeps the data!! uses below from
        // failing.
        if (data == null) return
        when (v.id) {
            R.id.tv_titleBar_right, R.id.tv_share -> shareDialog.requestShow()
            // Order confirmation gets mode 1, the sale goods code, the batch number, the spec
            // quantity converted with toInt(), and the spec.
            R.id.tv_buy -> startActivity<ConfirmOrderActivity>(
                Constant.EXTRA_MODE to 1,
                Constant.EXTRA_STRING_ID to data!!.goodsCodeSale,
                "data" to data!!.batchNo,
                Constant.EXTRA_INDEX to data!!.specQty.toInt(),
                "value" to data!!.spec
            )
        }
    }
}
