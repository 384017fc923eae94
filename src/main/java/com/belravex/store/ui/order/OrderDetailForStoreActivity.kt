/*
 * Shows the store-side detail of one order. On creation it reads the order number from the
 * launching intent and sends two requests keyed by it: a logistics summary and the order detail. A
 * cancel request is prepared at the same time but is sent only after the user confirms it in a
 * dialog. When the detail arrives, initView stores the entity and fills the layout. It picks the
 * status icon, action buttons, description and timeline rows by order status, then binds the goods
 * list and the timeline list. Taps on the logistics text and the order number go through onClick,
 * which reads the stored entity when it is present.
 */
package com.belravex.store.ui.order

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.belravex.store.Constant
import com.bumptech.glide.Glide
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.order.LogisticsTotalEntity
import com.belravex.store.entity.order.OrderDetailEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.network.SimpleRequestListener
import com.belravex.store.ui.goods.GoodsDetailForStoreActivity
import com.belravex.store.utils.refererUrl
import com.belravex.store.utils.WxUtils
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Doubles
import com.zhusx.core.utils._Systems
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity

class OrderDetailForStoreActivity : BaseActivity() {

    /**
     * Summary of the shipping progress; only the first entry of its result is ever shown.
     */
    private lateinit var logisticsData: LoadData<List<LogisticsTotalEntity>>
    /**
     * Stays null until the detail request completes; onClick falls back to orderSn while it is
     * null.
     */
    private var data: OrderDetailEntity? = null
    private lateinit var loadData: LoadData<OrderDetailEntity>
    lateinit var orderSn: String
    /**
     * Sent only from the confirmation dialog built in the un_paid branch of initView.
     */
    lateinit var cancelData: LoadData<Void>


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_store_detail)
        // The order number comes only from the Constant.EXTRA_STRING_ID extra, and the !! makes the screen fail
        // immediately when it is missing, since every request below is keyed by it.
        orderSn = intent?.getStringExtra(Constant.EXTRA_STRING_ID)!!
        initRequest()
    }

    private fun initRequest() {
        // Sent before the detail request, and neither waits for the other, so they may finish in
        // either order. This listener only fills the text of tv_logisticsDesc; the tap handler for
        // that view is attached later in initView.
        logisticsData = LoadData(Api.LogisticsTotal, this)
        logisticsData._setOnLoadingListener(object : SimpleRequestListener<List<LogisticsTotalEntity>>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<List<LogisticsTotalEntity>>) {
                // An empty result leaves the description view untouched.
                result.data.firstOrNull()?.let {

                    findViewById<TextView>(R.id.tv_logisticsDesc).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_logisticsDesc).text = it.description ?: ""

                }
            }


        })
        logisticsData._refreshData("orderSn" to orderSn)


        //取消订单
        cancelData = LoadData(Api.OrderCancel, this)
        // On completion it shows the server message, returns RESULT_OK to the caller and closes
        // the screen.
        cancelData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {

            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }

        })

        loadData = LoadData(Api.OrderDetail, this)
        // LoadingHelper is given the content scroll view and this request. Only the success
        // callback is overridden here.
        loadData._setOnLoadingListener(object : LoadingHelper<OrderDetailEntity>(findViewById<NestedScrollView>(R.id.layout_context), loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<OrderDetailEntity>) {

                // A completed result without data throws here.
                initView(result.data!!)
            }
        })
        loadData._refreshData("orderSn" to orderSn)
    }

    /**
     * Called from the detail listener with the loaded entity. It writes every view it fills from
     * that entity.
     */
    internal fun initView(data: OrderDetailEntity) {
        this.data = data
        val user = UserInfoManager.user
        // Only users whose shopMemberType is "2" can see the promoter row. Even for them it is
        // hidden when the order's promotionUserType is also "2". For example, a staff user viewing
        // an order with promotionUserType "1" sees promotionUsername and promotionUserTypeName.
        var isStaff = user?.shopMemberType == "2"
        if (isStaff) {
            if (data.promotionUserType == "2") {
                findViewById<LinearLayout>(R.id.layout_staff).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.layout_staff).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_staff).text = data.promotionUsername
                findViewById<TextView>(R.id.tv_role).text = data.promotionUserTypeName
            }
        } else {
            findViewById<LinearLayout>(R.id.layout_staff).visibility = View.GONE
        }

        findViewById<TextView>(R.id.tv_note).text = data.userRemark
        findViewById<TextView>(R.id.tv_tradeMode).text = data.tradeModeName
        // Shows the first goods line's finalPrice. When the goods list is empty, or that price is
        // null, it shows goodsAmount instead.
        findViewById<TextView>(R.id.tv_goodsPrice).text = "¥${data.goodsList.firstOrNull()?.finalPrice ?: data.goodsAmount}"

        // Label/message rows for the timeline. The two rows added next are always present, the
        // status branch below appends more, and the list is bound near the end.
        val list = arrayListOf<Item>()
        list.add(Item("支付流水号:", data.transactionNo))
        list.add(Item("创建时间:", data.createTime))
        // A null status becomes "" and falls into else. In that case no icon, buttons, description
        // or extra rows are set.
        when (data.orderStatus ?: "") {
            "un_paid" -> {
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_1)
                //待付款
                findViewById<TextView>(R.id.tv_payTitle).text = "待付款金额"
                // The cancel button appears only when the server sends "1". Confirming sends
                // cancelData with the same orderSn, and its listener in initRequest closes the
                // screen.
                if (data.allowCancelByBusinessUser == "1") {
                    findViewById<TextView>(R.id.tv_left).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_left).text = "取消订单"
                    findViewById<TextView>(R.id.tv_left).setOnClickListener {
                        alert {
                            message = "确认取消订单么"
                            positiveButton(android.R.string.ok) {
                                cancelData._refreshData("orderSn" to orderSn)
                            }
                            negativeButton(android.R.string.cancel) { }
                        }.show()
                    }
                }

                findViewById<TextView>(R.id.tv_right).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_right).text = "分享订单"
                findViewById<TextView>(R.id.tv_right).setOnClickListener {
                    // Passes the first goods thumbnail, which is null when there are no goods, and
                    // the amount still to pay.
                    WxUtils.shareToOrder(this, orderSn, data.goodsList.firstOrNull()?.thumbImgUrl, data.payAmount)
                }
                findViewById<TextView>(R.id.tv_orderDesc).text = "请在 " + data.cancelExpiryTime + " 内付款"
            }
            "un_received" -> {
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_3)
                //待收货
                findViewById<TextView>(R.id.tv_left).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_left).text = "申请售后"
                findViewById<TextView>(R.id.tv_left).setOnClickListener {
                    //售后
                    startActivity<OrderAfterSaleChooseActivity>(Constant.EXTRA_STRING_ID to orderSn)
                }

                findViewById<TextView>(R.id.tv_right).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_right).text = "溯源"
                findViewById<TextView>(R.id.tv_right).setOnClickListener {
                    startActivity<GoodsSourceLinkActivity>(Constant.EXTRA_STRING_ID to orderSn)
                }
                list.add(Item("付款时间:", data.payTime))
                list.add(Item("发货时间:", data.shippedTime))
                findViewById<TextView>(R.id.tv_orderDesc).text = "订单已出库，请注意查收"
            }
            "distributed", "un_shipped" -> {
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_2)
                //待发货

                findViewById<TextView>(R.id.tv_left).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_left).text = "申请售后"
                findViewById<TextView>(R.id.tv_left).setOnClickListener {
                    //售后
                    startActivity<OrderAfterSaleChooseActivity>(Constant.EXTRA_STRING_ID to orderSn)
                }

                list.add(Item("付款时间:", data.payTime))
                findViewById<TextView>(R.id.tv_orderDesc).text = "正在备货中，请耐心等待"
            }
            "complete", "received_by_user", "received_by_sys" -> {
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_4)
                //已完成
                findViewById<TextView>(R.id.tv_right).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_right).text = "溯源"
                findViewById<TextView>(R.id.tv_right).setOnClickListener {
                    startActivity<GoodsSourceLinkActivity>(Constant.EXTRA_STRING_ID to orderSn)
                }
                list.add(Item("付款时间:", data.payTime))
                list.add(Item("发货时间:", data.shippedTime))
                list.add(Item("完成时间:", data.completeTime))
                findViewById<TextView>(R.id.tv_orderDesc).text = "订单已完成，期待下次光临"
            }
            "complete_un_shipped", "closed", "canceled_by_sys", "canceled_by_user" -> {
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_5)
                //已关闭
                list.add(Item("完成时间:", data.completeTime))
                findViewById<TextView>(R.id.tv_orderDesc).text = "此交易订单已经关闭"
            }
            else -> {
            }
        }

        // Both views route to onClick in this activity.
        findViewById<TextView>(R.id.tv_logisticsDesc).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_orderSn).setOnClickListener(this)

        // Each goods row opens the goods detail screen keyed by goodsCodeSale, not by the order
        // number.
        findViewById<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<OrderDetailEntity.Goods>(R.layout.item_list_order_goods, data.goodsList) {

            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: OrderDetailEntity.Goods) {
                // The thumbnail URL goes through refererUrl before Glide loads it into the row's
                // image view.
                Glide.with(holder.getView<ImageView>(R.id.iv_image)).load(item.thumbImgUrl.refererUrl()).into(holder.getView(R.id.iv_image))
                holder.getView<TextView>(R.id.tv_name).text = item.goodsNameSale
                holder.getView<TextView>(R.id.tv_attr).text = item.specName
                holder.getView<TextView>(R.id.tv_count).text = "x" + item.specQty
                holder.getView<TextView>(R.id.tv_date).text = item.expiryDate
                holder.rootView.setOnClickListener {
                    startActivity<GoodsDetailForStoreActivity>(Constant.EXTRA_STRING_ID to item.goodsCodeSale)
                }
            }
        }
        findViewById<TextView>(R.id.tv_orderSn).text = data.orderSn
        findViewById<TextView>(R.id.tv_consignee).text = data.consignee + "  " + data.consigneeMobile
        findViewById<TextView>(R.id.tv_status).text = data.orderStatusDisplayName
        findViewById<TextView>(R.id.tv_taxPrice).text = "¥" + data.totalTax
        findViewById<TextView>(R.id.tv_earnings).text = "¥" + data.earning

        //如果返利金额为0 就不显示
        if (_Doubles.toDouble(data.earning) == 0.0) {
            findViewById<LinearLayout>(R.id.layout_earnings).visibility = View.GONE
        }

        findViewById<TextView>(R.id.tv_payPrice).text = "¥" + data.payAmount
        findViewById<TextView>(R.id.tv_freight).text = "¥" + data.shippingFee
        // Written with a leading minus because totalDiscount is shown as a deduction from the
        // total.
        findViewById<TextView>(R.id.tv_couponPrice).text = "-¥" + data.totalDiscount
        findViewById<TextView>(R.id.tv_totalPrice).text = "¥" + data.goodsAmount
        findViewById<TextView>(R.id.tv_address).text = data.fullAddress
        // Binds the rows gathered in list, so the order of the add calls above is the order on
        // screen.
        findViewById<RecyclerView>(R.id.recyclerViewTime).adapter = object : _BaseRecyclerAdapter<Item>(R.layout.item_list_order_detail_date, list) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: Item) {
                holder.getView<TextView>(R.id.tv_name).text = item.name
                holder.getView<TextView>(R.id.tv_message).text = item.message
            }

        }
    }


    /**
     * Only the logistics description and the order number are handled; other ids do nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {

            // Opens the logistics screen with the intent's order number, whether or not the detail
            // has loaded.
            R.id.tv_logisticsDesc -> startActivity<LogisticsActivity>(Constant.EXTRA_STRING_ID to orderSn)

            R.id.tv_orderSn -> {
                // Copies the order number from the loaded entity when there is one, otherwise the
                // one from the intent, then confirms with a toast.
                _Systems.copy(this, data?.orderSn ?: orderSn)
                showToast("复制成功")
            }
        }
    }


    /**
     * One timeline row: a fixed label and the matching entity value. The value is nullable because
     * the entity's time fields may be absent.
     */
    data class Item(val name: String, val message: String?)

}
