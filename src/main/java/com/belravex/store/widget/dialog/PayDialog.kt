/*
 * Lets the user pick a payment method for an order and starts that payment. showPay stores the
 * order number and requests the available methods. The dialog becomes visible only when that
 * request completes: its listener reveals the buttons for the returned methods, stores each
 * method's extraJson and clicks the first one. onClick keeps the chosen method in index, and
 * submit uses it to start a WeChat app payment, an Alipay payment on a background thread, or an
 * offline confirmation request. Alipay success and the offline confirmation are reported to the
 * rest of the app through EventBus posts.
 */
package com.belravex.store.widget.dialog

import android.app.Activity
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.alipay.sdk.app.PayTask
import com.belravex.store.Constant
import com.belravex.store.R
import com.belravex.store.base.BaseDialog
import com.belravex.store.entity.order.PayWayEntity
import com.belravex.store.entity.other.AliPayResult
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.network.SimpleRequestListener
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.widget.view._TextView
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class PayDialog(activity: Activity) : BaseDialog(activity), View.OnClickListener {

    private lateinit var payData: LoadData<PayWayEntity>
    private lateinit var offlineConfirmData: LoadData<Void>
    init {
        setContentView(R.layout.dialog_pay)
        _setGravity(Gravity.BOTTOM)
        _setBackgroundColor(Color.WHITE)
        findViewById<_TextView>(R.id.tv_wxPay).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_alipay).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_unionPay).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_offlinePay).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        // The request is built once here, and every showPay call reuses it for a new order.
        payData = LoadData(Api.PayWay, activity)
        payData._setOnLoadingListener(object : SimpleProgressRequestListener<PayWayEntity>(activity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<PayWayEntity>) {
                // The loop's value is Unit, and run then calls show(), so the dialog appears only
                // after all methods are handled. Only the method at position 0 is clicked. For
                // example, [weChatApp, aliPay] shows both buttons and clicks tv_wxPay, so index
                // becomes 0. An alias not listed below is skipped, and if it comes first, nothing
                // is clicked.
                return result.data.paymentListVO.forEachIndexed { index, paymentListVO ->
                    when (paymentListVO.alias) {
                        in arrayOf("aliPay") -> {
                            // Kept for aliPay, which reads the "orderInfo" field from this JSON
                            // when submit is pressed.
                            alipayJson = paymentListVO.extraJson
                            findViewById<_TextView>(R.id.tv_alipay).visibility = View.VISIBLE
                            if (index == 0) findViewById<_TextView>(R.id.tv_alipay).performClick()
                        }
                        in arrayOf("OFFLINE") -> {
                            findViewById<_TextView>(R.id.tv_offlinePay).visibility = View.VISIBLE
                            if (index == 0) findViewById<_TextView>(R.id.tv_offlinePay).performClick()
                        }
                        in arrayOf("weChatApp") -> {
                            // Kept for wxPay, which builds the WeChat PayReq from this JSON.
                            wxpayJson = paymentListVO.extraJson
                            findViewById<_TextView>(R.id.tv_wxPay).visibility = View.VISIBLE
                            if (index == 0) findViewById<_TextView>(R.id.tv_wxPay).performClick()
                        }
                    }
                }.run { show() }
            }
        })
        offlineConfirmData = LoadData(Api.PayConfirm, activity)
        // On completion the dialog closes and an offline-success event is posted; no toast is
        // shown.
        offlineConfirmData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                dismiss()
                EventBus.getDefault().post(Constant.EVENT_BUS_USER_PAY_OFFLINE_SUCCESS)
            }
        })
    }

    /**
     * -1 means no method is chosen yet, and submit then asks the user to pick one; showPay does
     * not reset it.
     */
    private var index = -1

    private var wxpayJson: String? = null
    private var alipayJson: String? = null

    var orderSn: String? = null

    /**
     * The price label is set right away, but show() happens only when the payment-method request
     * completes.
     */
    fun showPay(orderSn: String, payPrice: String) {
        this.orderSn = orderSn
        payData._refreshData("orderSn" to orderSn)
        findViewById<TextView>(R.id.tv_payPrice).text = "¥$payPrice"
    }

    /**
     * Each method branch selects its own button and clears the other three, so at most one is
     * selected at a time.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_wxPay -> {
                index = 0
                findViewById<_TextView>(R.id.tv_wxPay).isSelected = true
                findViewById<_TextView>(R.id.tv_alipay).isSelected = false
                findViewById<_TextView>(R.id.tv_unionPay).isSelected = false
                findViewById<_TextView>(R.id.tv_offlinePay).isSelected = false
            }
            R.id.tv_alipay -> {
                index = 1
                findViewById<_TextView>(R.id.tv_wxPay).isSelected = false
                findViewById<_TextView>(R.id.tv_alipay).isSelected = true
                findViewById<_TextView>(R.id.tv_unionPay).isSelected = false
                findViewById<_TextView>(R.id.tv_offlinePay).isSelected = false
            }
            R.id.tv_unionPay -> {
                index = 2
                findViewById<_TextView>(R.id.tv_wxPay).isSelected = false
                findViewById<_TextView>(R.id.tv_alipay).isSelected = false
                findViewById<_TextView>(R.id.tv_unionPay).isSelected = true
                findViewById<_TextView>(R.id.tv_offlinePay).isSelected = false
            }
            R.id.tv_offlinePay -> {
                index = 3
                findViewById<_TextView>(R.id.tv_wxPay).isSelected = false
                findViewById<_TextView>(R.id.tv_alipay).isSelected = false
                findViewById<_TextView>(R.id.tv_unionPay).isSelected = false
                findViewById<_TextView>(R.id.tv_offlinePay).isSelected = true
            }
            R.id.tv_submit -> {
                // The values match the branches above: 0 WeChat, 1 Alipay, 2 union pay (no
                // action), 3 offline.
                when (index) {
                    0 -> {
                        wxPay(wxpayJson!!)
                    }
                    1 -> {
                        aliPay(alipayJson!!)
                    }
                    2 -> {
                        //银联支付
                    }
                    3 -> {
                        // Sends the orderSn stored by the latest showPay call.
                        offlineConfirmData._refreshData("orderSn" to orderSn, "alias" to "OFFLINE")
                    }
                    else -> {
                        Toast.makeText(getActivity(), "请选择支付方式", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            R.id.iv_close -> dismiss()
        }
    }

    private var msgApi: IWXAPI? = null
    private fun wxPay(jsonStr: String) {
        // Created on the first call and reused after that; the app id is given to registerApp
        // below instead.
        if (msgApi == null) msgApi = WXAPIFactory.createWXAPI(getActivity(), null)
        // An empty payload returns without sending anything.
        if (TextUtils.isEmpty(jsonStr)) {
            return
        }
        // Each getString throws a JSONException if its key is missing, which aborts the payment
        // before anything is sent.
        val json = JSONObject(jsonStr)
        val req = PayReq()
        req.appId = json.getString("appid")
        req.partnerId = json.getString("partnerid")
        req.prepayId = json.getString("prepayid")
        req.packageValue = json.getString("package")
        req.nonceStr = json.getString("noncestr")
        req.timeStamp = json.getString("timestamp")
        req.sign = json.getString("sign")

        // Registers the app id from this payload just before the request is sent.
        msgApi!!.registerApp(json.getString("appid"))
        msgApi!!.sendReq(req)
    }

    private fun aliPay(json: String) {
        var orderInfo = JSONObject(json).getString("orderInfo")
        // payV2 blocks until the Alipay flow ends, so it runs on the io scheduler and its single
        // result map is delivered on the main thread.
        Observable.create(Observable.OnSubscribe<Map<String, String>> { subscriber ->
            val result = PayTask(activity).payV2(orderInfo, true)
            subscriber.onNext(result)
            subscriber.onCompleted()
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<Map<String, String>>() {
                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onNext(payResult: Map<String, String>) {
                        // Only a result status of exactly "9000" counts as success here and posts
                        // the success event; any other status only shows the failure toast.
                        val result = AliPayResult(payResult)
                        if (TextUtils.equals(result.getResultStatus(), "9000")) {
                            EventBus.getDefault().post(Constant.EVENT_BUS_USER_PAY_SUCCESS)
                            Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
    }
}
