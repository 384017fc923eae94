/*
 * Shows a payment-code screen whose content appears only after a network request finishes.
 * onCreate inflates the layout and calls initRequest, and initRequest starts the request through
 * LoadData. When LoadingHelper reports completion, initView fills in the texts and registers the
 * click listeners. Until then no button reacts. The activity itself is the click listener, and
 * onClick switches between two payment options, shows a toast on save, or opens
 * OrderDetailForPlatformActivity.
 */
package com.belravex.store.ui.order

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import com.belravex.store.Constant
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.widget.view._TextView

import org.jetbrains.anko.startActivity

@Deprecated(message = "没有此页面")
class PayCodeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_code)
        initRequest()
    }

    /**
     * lateinit: assigned in initRequest before any other use; reading it earlier throws.
     */
    private lateinit var loadData: LoadData<Void>

    private fun initRequest() {
        loadData = LoadData(Api.Test, this)
        // The listener receives the layout_context ScrollView and loadData, and its __onComplete
        // override is the only path that reaches initView.
        loadData._setOnLoadingListener(object : LoadingHelper<Void>(findViewById<ScrollView>(R.id.layout_context), loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                initView()
            }
        })
        // Called only after the listener is attached.
        loadData._refreshData()
    }

    fun initView() {

        // Passing this works because the activity overrides onClick, so BaseActivity provides the
        // View.OnClickListener role.
        findViewById<_TextView>(R.id.tv_alipay).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_wxPay).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_save).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_order).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_title).text = "请向客户祝‘***'展示收款码"
        findViewById<TextView>(R.id.tv_date).text = "1小时59分后失效"
        findViewById<TextView>(R.id.tv_desc).text = "请使用支付宝扫一扫，扫描二维码支付"
        findViewById<TextView>(R.id.tv_name).text = "hello baby白金等，共10件商品"
        findViewById<TextView>(R.id.tv_payPrice).text = "700"
        findViewById<ImageView>(R.id.iv_QRCode).setImageResource(R.color.bg_gray)

    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_alipay -> {
                // Both selection flags are set on every click, so exactly one payment button is
                // selected afterwards, and the description text changes with it.
                findViewById<_TextView>(R.id.tv_alipay).isSelected = true
                findViewById<_TextView>(R.id.tv_wxPay).isSelected = false
                findViewById<TextView>(R.id.tv_desc).text = "请使用支付宝扫一扫，扫描二维码支付"
            }

            R.id.tv_wxPay -> {//微信
                findViewById<_TextView>(R.id.tv_alipay).isSelected = false
                findViewById<_TextView>(R.id.tv_wxPay).isSelected = true
                findViewById<TextView>(R.id.tv_desc).text = "请使用微信扫一扫，扫描二维码支付"
            }

            R.id.tv_save -> {
                showToast("保存成功")
            }

            R.id.tv_order -> {
                // Uses Constant.EXTRA_STRING_ID, the same key PaySuccessActivity reads its order
                // number from.
                startActivity<OrderDetailForPlatformActivity>(Constant.EXTRA_STRING_ID to "orderSn")
            }
        }
    }
}
