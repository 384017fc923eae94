/*
 * Modal agreement dialog that renders server-provided article HTML in a WebView and only lets the
 * user confirm after ticking an agreement checkbox. The constructor wires the buttons and builds a
 * LoadData for Api.Article, whose completion listener renders the returned content. Nothing is
 * requested until setType runs. setType sets the title and checkbox text for a known type, then
 * requests the article by its "identify" key. Confirm dismisses only while tv_check is selected,
 * cancel finishes the host activity, and the close icon dismisses directly.
 */
package com.belravex.store.widget.dialog

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.home.ArticleEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.belravex.store.ui.common.WebArticleActivity
import com.zhusx.core.app._BaseDialog
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Htmls
import com.zhusx.core.utils._Span
import com.zhusx.core.widget.view._TextView

import org.jetbrains.anko.startActivity

/**
 * description : 协议弹窗
 */
class ProtocolDialog(activity: BaseActivity) : _BaseDialog(activity) {

    /**
     * Created once in init and reused by every setType call, so each call replaces the WebView
     * content with the newly requested article.
     */
    private lateinit var loadData: LoadData<ArticleEntity>

    init {
        setContentView(R.layout.dialog_protocol)
        _setBackgroundColor(Color.TRANSPARENT)
        // The back key and outside taps cannot close the dialog, which leaves only its own buttons
        // as exits.
        isCancelable = false
        setCanceledOnTouchOutside(false)

        // JavaScript, automatic window opening and wide-viewport settings apply to the article
        // HTML that __onComplete loads.
        findViewById<WebView>(R.id.webView).settings.javaScriptCanOpenWindowsAutomatically = true
        findViewById<WebView>(R.id.webView).settings.useWideViewPort = true
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById<WebView>(R.id.webView).settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }

        // Each tap flips the selection state, which is the only agreement flag the confirm button
        // checks.
        findViewById<_TextView>(R.id.tv_check).setOnClickListener {
            findViewById<_TextView>(R.id.tv_check).isSelected = !findViewById<_TextView>(R.id.tv_check).isSelected
        }

        // Cancel closes the whole host activity, not just this dialog.
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            activity.finish()
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // When the check is not selected, a toast asks the user to read and agree, and the
            // dialog stays open.
            if (!findViewById<_TextView>(R.id.tv_check).isSelected) {
                activity.showToast("请阅读并同意协议内容")
                return@setOnClickListener
            }
            dismiss()
        }


        loadData = LoadData(Api.Article, activity)
        loadData._setOnLoadingListener(object : LoadingHelper<ArticleEntity>(findViewById<WebView>(R.id.webView), loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<ArticleEntity>) {
                // Wraps result.data.content in an HTML head that forces images to full width and
                // sets a fixed-scale device-width viewport, then loads it as UTF-8 text/html with
                // a null base URL.
                findViewById<WebView>(R.id.webView).loadDataWithBaseURL(null,
                        _Htmls.addHtmlHead(result.data.content, "img { height: auto; width: auto; width:100%;}", "",
                                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0\"/>"), "text/html", "utf-8", null)
            }
        })
    }

    /**
     * Only the three listed types change anything; any other string leaves the title, checkbox and
     * WebView untouched and sends no request.
     */
    fun setType(type: String) {
        when (type) {
            "account_service_protocol" -> {
                findViewById<TextView>(R.id.tv_title).text = "账户网签用户服务协议"
                // The checkbox text ends in a colored clickable span that opens WebArticleActivity
                // with the same title and passes the type as "data".
                findViewById<_TextView>(R.id.tv_check).text = _Span.newSpan("勾选此处即表示您阅读并同意").append("《账户网签用户服务协议》").setOnClickListener(findViewById<TextView>(R.id.tv_check), View.OnClickListener {
                    activity.startActivity<WebArticleActivity>(Intent.EXTRA_TITLE to "账户网签用户服务协议", "data" to type)
                }).setTextColor(Color.parseColor("#FF8989")).build()

                loadData._refreshData("identify" to type)
            }
            "user_consumption_protocol" -> {
                findViewById<TextView>(R.id.tv_title).text = "跨境商品消费者告知书"
                findViewById<_TextView>(R.id.tv_check).text = _Span.newSpan("勾选此处即表示您阅读并同意").append("《跨境商品消费者告知书》").setOnClickListener(findViewById<TextView>(R.id.tv_check), View.OnClickListener {
                    activity.startActivity<WebArticleActivity>(Intent.EXTRA_TITLE to "跨境商品消费者告知书", "data" to type)
                }).setTextColor(Color.parseColor("#FF8989")).build()

                loadData._refreshData("identify" to type)
            }
            "realname_certification_explain"->{
                findViewById<TextView>(R.id.tv_title).text = "身份证实名认证信息"
                // Explanation mode preselects and hides the check and hides cancel, so confirm
                // dismisses at once, and the close icon is shown as another exit.
                findViewById<TextView>(R.id.tv_cancel).visibility = View.GONE
                findViewById<_TextView>(R.id.tv_check).isSelected = true
                findViewById<_TextView>(R.id.tv_check).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE

                loadData._refreshData("identify" to type)
            }
        }
    }


}
