/*
 * Shows one order's details, fetched by the order number passed in the launching intent, and lets
 * the user pay, cancel, confirm receipt, copy the number, or open logistics, after-sale, comment
 * and goods screens. onCreate registers for EventBus and calls initRequest, which builds four
 * LoadData requests and fires the logistics and detail ones at once. When the detail arrives,
 * initView stores it in data, wires click listeners to onClick, fills the views, and for unpaid
 * offline orders starts a countdown that calls recreate when it expires. Cancel and
 * confirm-receipt requests, payment events from EventBus, and a RESULT_OK from a child screen
 * either finish with RESULT_OK or recreate the activity to reload.
 */
package com.belravex.store.ui.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.belravex.store.Constant
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.order.LogisticsTotalEntity
import com.belravex.store.entity.order.OrderDetailEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.network.SimpleRequestListener
import com.belravex.store.ui.goods.GoodsDetailForPlatformActivity
import com.belravex.store.utils.refererUrl
import com.belravex.store.widget.dialog.PayDialog
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Dates
import com.zhusx.core.utils._Doubles
import com.zhusx.core.utils._Systems

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * Every network result lands on the main-thread listeners set up in initRequest, and the screen
 * state is rebuilt from scratch by recreate rather than by updating views in place.
 */
class OrderDetailForPlatformActivity : BaseActivity() {

    /**
     * Set once in onCreate and sent as the "orderSn" parameter of every request and as the id
     * extra to each child screen.
     */
    private lateinit var orderSn: String
    /**
     * Stays null until the first successful detail load. Both the tv_pay click and the pay-success
     * event do nothing before then.
     */
    private var payDialog: PayDialog? = null
    /**
     * Fetches logistics summaries. Only the first entry is shown.
     */
    private lateinit var logisticsData: LoadData<List<LogisticsTotalEntity>>
    private lateinit var loadData: LoadData<OrderDetailEntity>
    /**
     * Public so the confirm dialog lambdas can fire it. When it completes, the activity finishes
     * with RESULT_OK.
     */
    lateinit var cancelData: LoadData<Void>
    lateinit var takeData: LoadData<Void>
    /**
     * lateinit. onClick reads it, but the click listeners are attached only in initView after this
     * is assigned, so it is initialized whenever onClick runs.
     */
    private lateinit var data: OrderDetailEntity
    /**
     * Holds the offline-payment countdown so initView and onDestroy can cancel it. It is null for
     * orders that never start one.
     */
    private var timer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail)
        // The activity can't work without an order number: the !! throws if the Constant.EXTRA_STRING_ID extra
        // is missing, so every caller must pass it.
        orderSn = intent?.getStringExtra(Constant.EXTRA_STRING_ID)!!
        // Registered before any request is sent, so pay events posted while the detail is loading
        // are still received. onDestroy balances this call.
        EventBus.getDefault().register(this)
        // The request objects must exist before onClick can run, because the cancel and confirm
        // buttons call _refreshData on them.
        initRequest()
    }

    private fun initRequest() {
        logisticsData = LoadData<List<LogisticsTotalEntity>>(Api.LogisticsTotal, this).apply {
            _setOnLoadingListener(object : SimpleRequestListener<List<LogisticsTotalEntity>>() {
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<List<LogisticsTotalEntity>>) {
                    // The local val shadows the data field. An empty result leaves
                    // tv_logisticsDesc in its layout state.
                    val data = result.data.firstOrNull()
                    if (data != null) {
                        findViewById<TextView>(R.id.tv_logisticsDesc).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_logisticsDesc).text = data.description ?: ""
                    }
                }
            })
        }
        // Sent in parallel with the detail request. Neither depends on the other.
        logisticsData._refreshData("orderSn" to orderSn)
        cancelData = LoadData<Void>(Api.OrderCancel, this).apply {
            _setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this@OrderDetailForPlatformActivity){
                override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                    showToast(result.message)
                    // Finishes with RESULT_OK so a screen that opened this one for a result can
                    // refresh its own order list. The same applies to takeData below.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })
        }
        takeData = LoadData<Void>(Api.OrderConfirm, this).apply {
            _setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this@OrderDetailForPlatformActivity){
                override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                    showToast(result.message)
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })
        }
        // The LoadingHelper is given the layout_context scroll view and this LoadData. initView
        // runs only from its __onComplete.
        loadData = LoadData(Api.OrderDetail, this)
        loadData._setOnLoadingListener(
            object : LoadingHelper<OrderDetailEntity>(findViewById<NestedScrollView>(R.id.layout_context), loadData) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<OrderDetailEntity>) {
                    initView(result.data)
                }
            })
        loadData._refreshData("orderSn" to orderSn)
    }

    /**
     * Called once per detail load. Status-specific views are only ever made visible or changed
     * here, never reset, so a fresh layout is expected each time. recreate provides that.
     */
    fun initView(detail: OrderDetailEntity) {
        data = detail
        // All of these buttons route through onClick. For un_confirm offline orders, tv_pay's
        // listener is later replaced by a lambda.
        findViewById<TextView>(R.id.tv_logisticsDesc).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_logistics).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_afterSale).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_take).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_comment).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_pay).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_orderSn).setOnClickListener(this)

        // Stops any countdown still running before a new one may be created, so two timers never
        // write tv_date.
        timer?.cancel()
        payDialog = PayDialog(this)

        // Rows for the date list. Every status starts with transaction number and creation time.
        // For example, un_received adds pay and shipped times, giving four rows. An unmatched
        // status keeps only the first two rows.
        val list = ArrayList<Item>()
        list.add(Item("支付流水号:", detail.transactionNo))
        list.add(Item("创建时间:", detail.createTime))
        findViewById<TextView>(R.id.tv_note).text = detail.userRemark
        // A null status becomes "" and matches no branch, leaving the status icon and the action
        // buttons as the layout defines them.
        when (detail.orderStatus ?: "") {
            "un_paid" -> { //待付款
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_1)
                findViewById<TextView>(R.id.tv_payTitle).text = "待付款金额"
                findViewById<TextView>(R.id.tv_orderDesc).text = "请在 " + detail.cancelExpiryTime + " 内付款"
                // Hides the action toolbar for both unpaid states. Payment happens through
                // layout_pay instead.
                findViewById<LinearLayout>(R.id.layout_tools).visibility = View.GONE
                // Only tradeMode "0" gets a countdown and the pay panel. Any other mode shows just
                // the header text.
                when (detail.tradeMode ?: "") {
                    "0" ->{//线下支付
                        val date = _Dates.toDate(detail.cancelExpiryTime, "yyyy-MM-dd HH:mm:ss")
                        if (date != null) {
                            // Milliseconds left until automatic cancellation. Example: expiry
                            // 10:00:00 and now 09:58:30 gives 90000, so the timer runs 90 s and
                            // ticks each second.
                            val time = date.time - System.currentTimeMillis()
                            // With one second or less left, no panel or timer is shown, which
                            // avoids a timer that finishes at once and recreates in a loop.
                            if (time > 1000) {
                                findViewById<TextView>(R.id.tv_date).text = detail.cancelExpiryTime
                                findViewById<LinearLayout>(R.id.layout_pay).visibility = View.VISIBLE
                                timer = object : CountDownTimer(time, 1000) {
                                    override fun onFinish() {
                                        // Recreating reloads the detail from the server, which
                                        // should then report the order in its new state.
                                        recreate()
                                    }

                                    override fun onTick(delta: Long) {
                                        // Example: delta 3_725_400 ms gives totalSeconds 3725, hours 1,
                                        // minutes 2, seconds 5, shown as "1时2分5秒". Leading zero units are
                                        // dropped.
                                        val totalSeconds = delta / 1000
                                        // Hours are not capped, so a 30-hour delta shows as 30
                                        // hours rather than rolling into days.
                                        val hours = totalSeconds / 60 / 60
                                        val minutes = totalSeconds / 60 % 60
                                        val seconds = totalSeconds % 60
                                        if (hours > 0) {
                                            findViewById<TextView>(R.id.tv_date).text =
                                                "${hours}时${minutes}分${seconds}秒"
                                        } else if (minutes > 0) {
                                            findViewById<TextView>(R.id.tv_date).text = "${minutes}分${seconds}秒"
                                        } else {
                                            findViewById<TextView>(R.id.tv_date).text = "${seconds}秒"
                                        }
                                    }
                                }.start()
                            }
                        }
                    }
                }
            }
            "un_confirm" -> { //待确认
                // Same layout as un_paid. The difference is that the pay button opens the voucher
                // upload screen instead of the payment dialog.
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_1)
                findViewById<TextView>(R.id.tv_payTitle).text = "待付款金额"
                findViewById<TextView>(R.id.tv_orderDesc).text = "请在 " + detail.cancelExpiryTime + " 内付款"
                findViewById<LinearLayout>(R.id.layout_tools).visibility = View.GONE
                when (detail.tradeMode ?: "") {
                    "0" ->{//线下支付
                        val date = _Dates.toDate(detail.cancelExpiryTime, "yyyy-MM-dd HH:mm:ss")
                        if (date != null) {
                            val time = date.time - System.currentTimeMillis()
                            if (time > 1000) {
                                findViewById<TextView>(R.id.tv_date).text = detail.cancelExpiryTime
                                findViewById<LinearLayout>(R.id.layout_pay).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tv_pay).text = "上传支付凭证"
                                // Replaces the onClick routing for tv_pay, so PayDialog is never
                                // shown in this state. The existing voucher is passed so the
                                // upload screen can show it.
                                findViewById<TextView>(R.id.tv_pay).setOnClickListener { _ ->
                                    startActivityForResult<UploadOfflinePayActivity>(
                                        22,
                                        Constant.EXTRA_STRING_ID to orderSn,
                                        "value" to detail.payVoucher
                                    )
                                }
                                // Same countdown arithmetic as the un_paid branch, including
                                // recreate when it ends.
                                timer = object : CountDownTimer(time, 1000) {
                                    override fun onFinish() {
                                        recreate()
                                    }

                                    override fun onTick(delta: Long) {
                                        val totalSeconds = delta / 1000
                                        val hours = totalSeconds / 60 / 60
                                        val minutes = totalSeconds / 60 % 60
                                        val seconds = totalSeconds % 60
                                        if (hours > 0) {
                                            findViewById<TextView>(R.id.tv_date).text =
                                                "${hours}时${minutes}分${seconds}秒"
                                        } else if (minutes > 0) {
                                            findViewById<TextView>(R.id.tv_date).text = "${minutes}分${seconds}秒"
                                        } else {
                                            findViewById<TextView>(R.id.tv_date).text = "${seconds}秒"
                                        }
                                    }
                                }.start()
                            }
                        }
                    }

                }
            }
            "un_shipped", "distributed" -> { //备货中
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_2)
                findViewById<TextView>(R.id.tv_orderDesc).text = "正在备货中，请耐心等待"
                // Paying opens the after-sale entry. Receipt confirmation is added only once the
                // order has shipped.
                list.add(Item("付款时间:", detail.payTime))
                findViewById<TextView>(R.id.tv_afterSale).visibility = View.VISIBLE
            }
            "un_received" -> { //待收货
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_3)
                findViewById<TextView>(R.id.tv_orderDesc).text = "订单已出库，请注意查收"
                list.add(Item("付款时间:", detail.payTime))
                list.add(Item("发货时间:", detail.shippedTime))
                findViewById<TextView>(R.id.tv_afterSale).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_take).visibility = View.VISIBLE
            }
            "closed", "canceled_by_sys", "canceled_by_user", "complete_un_shipped" -> { //已关闭
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_5)
                findViewById<TextView>(R.id.tv_orderDesc).text = "此交易订单已经关闭"
                // Closed orders show no payment or shipping rows, only the time they ended.
                list.add(Item("完成时间:", detail.completeTime))
            }
            "complete", "received_by_user", "received_by_sys" -> { //已完成
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_4)
                findViewById<TextView>(R.id.tv_orderDesc).text = "订单已完成，期待下次光临"
                list.add(Item("付款时间:", detail.payTime))
                list.add(Item("发货时间:", detail.shippedTime))
                list.add(Item("完成时间:", detail.completeTime))
                // Only completed orders expose the comment button. onClick sends it the goods list
                // as JSON.
                findViewById<TextView>(R.id.tv_comment).visibility = View.VISIBLE
            }
        }
        // Goods rows. Tapping one opens the goods detail screen for its goodsCodeSale.
        findViewById<RecyclerView>(R.id.recyclerView).adapter =
            object : _BaseRecyclerAdapter<OrderDetailEntity.Goods>(R.layout.item_list_order_goods, detail.goodsList ) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, item: OrderDetailEntity.Goods) {
                    var image = holder.getView<ImageView>(R.id.iv_image)
                    // Images load through refererUrl rather than thumbImgUrl directly.
                    Glide.with(image).load(refererUrl(item.thumbImgUrl)).into(image)
                    holder.getView<TextView>(R.id.tv_name).text = item.goodsNameSale
                    holder.getView<TextView>(R.id.tv_attr).text = item.specName
                    holder.getView<TextView>(R.id.tv_count).text = "x" + item.specQty
                    holder.getView<TextView>(R.id.tv_date).text = item.expiryDate
                    holder.rootView.setOnClickListener {
                        startActivity<GoodsDetailForPlatformActivity>(Constant.EXTRA_STRING_ID to item.goodsCodeSale)
                    }
                }
            }
        findViewById<TextView>(R.id.tv_orderSn).text = detail.orderSn
        findViewById<TextView>(R.id.tv_consignee).text = detail.consignee + "  " + detail.consigneeMobile
        findViewById<TextView>(R.id.tv_status).text = detail.orderStatusDisplayName
        findViewById<TextView>(R.id.tv_taxPrice).text = "¥" + detail.totalTax
        findViewById<TextView>(R.id.tv_earnings).text = "¥" + detail.earning
        // Hides the earnings row when the value parses to 0.0, for example "0" or "0.00".
        if(_Doubles.toDouble(detail.earning)==0.0){
            findViewById<LinearLayout>(R.id.layout_earnings).visibility = View.GONE
        }
        findViewById<TextView>(R.id.tv_payPrice).text = "¥" + detail.payAmount
        findViewById<TextView>(R.id.tv_freight).text = "¥" + detail.shippingFee
        // The discount is shown with a leading minus, for example "-¥5.00" for a totalDiscount of
        // "5.00".
        findViewById<TextView>(R.id.tv_couponPrice).text = "-¥" + detail.totalDiscount
        findViewById<TextView>(R.id.tv_totalPrice).text = "¥" + detail.goodsAmount
        findViewById<TextView>(R.id.tv_address).text = detail.fullAddress
        // Built after the status branch so it includes the status-specific time rows added above.
        findViewById<RecyclerView>(R.id.recyclerViewTime).adapter =
            object : _BaseRecyclerAdapter<Item>(R.layout.item_list_order_detail_date, list) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, item: Item) {
                    holder.getView<TextView>(R.id.tv_name).text = item.name
                    holder.getView<TextView>(R.id.tv_message).text = item.message
                }
            }
    }

    /**
     * Reached only for views registered in initView.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_orderSn -> {
                _Systems.copy(
                    this,
                    data.orderSn ?: orderSn
                )
                showToast("复制成功")
            }
            R.id.tv_logistics, R.id.tv_logisticsDesc -> {
                startActivity<LogisticsActivity>(
                    Constant.EXTRA_STRING_ID to orderSn
                )
            }
            R.id.tv_cancel -> {
                alert {
                    message = "确认取消订单么"
                    positiveButton(android.R.string.ok) {
                        // Runs only after the user confirms. The listener shows a toast, sets
                        // RESULT_OK and finishes.
                        cancelData._refreshData("orderSn" to orderSn)
                    }
                    negativeButton(android.R.string.cancel) {}
                }.show()
            }
            R.id.tv_take -> {
                alert {
                    message = "确认收货么"
                    positiveButton(android.R.string.ok) {
                        takeData._refreshData("orderSn" to orderSn)
                    }
                    negativeButton(android.R.string.cancel) {}
                }.show()
            }
            R.id.tv_comment -> {
                startActivity<OrderCommentActivity>(
                    Constant.EXTRA_STRING_ID to orderSn,
                    "data" to Gson().toJson(data.goodsList)
                )
            }
            R.id.tv_pay -> {
                payDialog?.apply {
                    // Throws if the detail came back without an order number. The amount comes
                    // from the loaded detail.
                    showPay(data.orderSn!!, data.payAmount)
                }
            }
            R.id.tv_afterSale -> {
                startActivity<OrderAfterSaleChooseActivity>(
                    Constant.EXTRA_STRING_ID to orderSn
                )
            }
        }
    }

    /**
     * Cancelling the timer stops onTick from writing to views and onFinish from recreating after
     * the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Receives every String event posted on the default bus. Only the two payment constants below
     * are acted on.
     */
    @Subscribe()
    fun changeStoreInfo(info: String) {
        if (info == Constant.EVENT_BUS_USER_PAY_SUCCESS) {
            // The online-payment branch acts only if payDialog exists, that is, only after a
            // detail load.
            payDialog?.apply {
                if (orderSn != null) {
                    startActivity<PaySuccessActivity>(
                        Constant.EXTRA_STRING_ID to orderSn
                    )
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        } else if (info == Constant.EVENT_BUS_USER_PAY_OFFLINE_SUCCESS) {
            // The offline confirmation only finishes with RESULT_OK. No success screen is opened.
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * One label and value row in the date list. The value is nullable because the detail's time
     * fields may be missing.
     */
    data class Item(val name: String, val message: String?)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        /**
         * requestCode is not checked, so RESULT_OK from any child screen, including the voucher
         * upload started with code 22, reloads the whole screen.
         */
        if(resultCode == RESULT_OK){
            recreate()
        }
    }
}
