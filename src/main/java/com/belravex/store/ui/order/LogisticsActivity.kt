/*
 * Shows the logistics timeline for one order. onCreate reads the order number from the intent.
 * initView then builds a RecyclerView adapter of LogisticsTotalEntity steps, and initRequest loads
 * Api.LogisticsTotal for that order and sends the result to both the adapter and the header name.
 * Each step row draws its status icon and connector lines from its position and displayName, and
 * it holds a nested list of shipments. Tapping a shipment opens LogisticsDetailActivity for that
 * shipment's tracking number and provider.
 */
package com.belravex.store.ui.order

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belravex.store.Constant
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.order.LogisticsTotalEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.startActivity

class LogisticsActivity : BaseActivity() {
    /**
     * Order number from the launching intent. It is shown in the header and sent as the "orderSn"
     * request parameter.
     */
    private lateinit var orderSn: String
    /**
     * Loader for the Api.LogisticsTotal request, created in initRequest.
     */
    private lateinit var loadData: LoadData<List<LogisticsTotalEntity>>
    /**
     * Outer timeline adapter. It must exist before the request completes, because the completion
     * callback passes the results into it.
     */
    lateinit var adapter: _BaseRecyclerAdapter<LogisticsTotalEntity>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logistics)
        // The order number is required: starting this screen without the Constant.EXTRA_STRING_ID string extra
        // throws a NullPointerException here.
        orderSn = intent.getStringExtra(Constant.EXTRA_STRING_ID)!!
        // initView runs first so that adapter is initialised before initRequest starts the load
        // whose callback uses it. Swapping these two calls risks an
        // UninitializedPropertyAccessException.
        initView()
        initRequest()
    }

    private fun initRequest() {
        findViewById<TextView>(R.id.tv_orderSn).text = orderSn
        loadData = LoadData(Api.LogisticsTotal, this)
        // The LoadingHelper is attached to layout_context along with loadData. Only __onComplete
        // is overridden here, so any other loading states are left to LoadingHelper.
        loadData._setOnLoadingListener(object : LoadingHelper<List<LogisticsTotalEntity>>(findViewById<LinearLayout>(R.id.layout_context), loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<LogisticsTotalEntity>>) {
                // The header name comes from the first entry. An empty result makes firstOrNull
                // return null, which clears the header text.
                findViewById<TextView>(R.id.tv_name).text = result.data.firstOrNull()?.displayName
                adapter._setItemToUpdate(result.data)
            }
        })
        // Starts the request with the order number as its only parameter.
        loadData._refreshData("orderSn" to orderSn)
    }

    private fun initView() {
        // Each row is one step of the timeline. Its icon, connector lines and nested shipment list
        // depend on its position and its displayName.
        adapter = object : _BaseRecyclerAdapter<LogisticsTotalEntity>(R.layout.item_list_logistics_total) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, logistics: LogisticsTotalEntity) {
                // Connector lines: the first row hides v_line1, the last row hides v_line2, and
                // every other row shows both. With three rows, row 0 shows only v_line2, row 1
                // shows both and row 2 shows only v_line1. A single row matches position 0 first,
                // so it keeps v_line2.
                if (position == 0) {
                    holder.getView<View>(R.id.v_line1).visibility = View.GONE
                    holder.getView<View>(R.id.v_line2).visibility = View.VISIBLE
                } else if (position == itemCount - 1) {
                    holder.getView<View>(R.id.v_line1).visibility = View.VISIBLE
                    holder.getView<View>(R.id.v_line2).visibility = View.GONE
                } else {
                    holder.getView<View>(R.id.v_line1).visibility = View.VISIBLE
                    holder.getView<View>(R.id.v_line2).visibility = View.VISIBLE
                }
                // The first entry uses the highlighted icons, the others the "_1" variants
                if (position == 0) {
                    // Names are matched exactly. A null displayName becomes an empty string and
                    // falls to the else branch, so it gets gray_circle, as does any text not
                    // listed.
                    when (logistics.displayName ?: "") {
                        "已下单" -> holder.getView<ImageView>(R.id.iv_step).imageResource = R.drawable.ic_logistics_status_8
                        "已出库" -> holder.getView<ImageView>(R.id.iv_step).imageResource = R.drawable.ic_logistics_status_2
                        "已推仓" -> holder.getView<ImageView>(R.id.iv_step).imageResource = R.drawable.ic_logistics_status_4
                        "已支付" -> holder.getView<ImageView>(R.id.iv_step).imageResource = R.drawable.ic_logistics_status_7
                        "已清关" -> holder.getView<ImageView>(R.id.iv_step).imageResource = R.drawable.ic_logistics_status_5
                        "已配货" -> holder.getView<ImageView>(R.id.iv_step).imageResource = R.drawable.ic_logistics_status_3
                        "清关中" -> holder.getView<ImageView>(R.id.iv_step).imageResource = R.drawable.ic_logistics_status_6
                        "运输中" -> holder.getView<ImageView>(R.id.iv_step).imageResource = R.drawable.ic_logistics_status_1
                        "交易关闭" -> holder.getView<ImageView>(R.id.iv_step).imageResource = R.drawable.ic_logistics_status_close
                        "交易完成" -> holder.getView<ImageView>(R.id.iv_step).imageResource = R.drawable.ic_logistics_status_ok
                        "待确认支付" -> holder.getView<ImageView>(R.id.iv_step).imageResource = R.drawable.ic_logistics_status_9
                        else -> holder.getView<ImageView>(R.id.iv_step).imageResource = R.drawable.gray_circle
                    }
                } else {
                    // The same names as above map to the _1 drawables here. The close and complete
                    // statuses and the fallback use the same drawable in both branches.
                    when (logistics.displayName ?: "") {
                        "已下单" -> holder.getView<ImageView>(R.id.iv_step).imageResource = R.drawable.ic_logistics_status_8_1
                        "已出库" -> holder.getView<ImageView>(R.id.iv_step).imageResource = R.drawable.ic_logistics_status_2_1
                        "已推仓" -> holder.getView<ImageView>(R.id.iv_step).imageResource = R.drawable.ic_logistics_status_4_1
                        "已支付" -> holder.getView<ImageView>(R.id.iv_step).imageResource = R.drawable.ic_logistics_status_7_1
                        "已清关" -> holder.getView<ImageView>(R.id.iv_step).imageResource = R.drawable.ic_logistics_status_5_1
                        "已配货" -> holder.getView<ImageView>(R.id.iv_step).imageResource = R.drawable.ic_logistics_status_3_1
                        "清关中" -> holder.getView<ImageView>(R.id.iv_step).imageResource = R.drawable.ic_logistics_status_6_1
                        "运输中" -> holder.getView<ImageView>(R.id.iv_step).imageResource = R.drawable.ic_logistics_status_1_1
                        "交易关闭" -> holder.getView<ImageView>(R.id.iv_step).imageResource = R.drawable.ic_logistics_status_close
                        "交易完成" -> holder.getView<ImageView>(R.id.iv_step).imageResource = R.drawable.ic_logistics_status_ok
                        "待确认支付" -> holder.getView<ImageView>(R.id.iv_step).imageResource = R.drawable.ic_logistics_status_9_1
                        else -> holder.getView<ImageView>(R.id.iv_step).imageResource = R.drawable.gray_circle
                    }
                }
                // The displayName is set as is, so a null name shows empty text while its icon
                // falls back to gray_circle.
                holder.getView<TextView>(R.id.tv_name).text = logistics.displayName
                holder.getView<TextView>(R.id.tv_message).text = logistics.description
                holder.getView<TextView>(R.id.tv_date).text = logistics.logTime
                // A new child adapter is built on every bind over this entry's
                // logisticsSummaryList, so a recycled row always shows the shipments of the entry
                // now bound to it.
                holder.getView<RecyclerView>(R.id.recyclerView).adapter =
                    object : _BaseRecyclerAdapter<LogisticsTotalEntity.LogisticsSummary>(R.layout.item_list_logistics_total_child, logistics.logisticsSummaryList) {
                        // Here holder and position belong to the child list and shadow the outer
                        // row's parameters.
                        override fun bindViewHolder(holder: _ViewHolder, position: Int, item: LogisticsTotalEntity.LogisticsSummary) {
                            holder.getView<TextView>(R.id.tv_message).text = item.providerName
                            holder.getView<TextView>(R.id.tv_date).text = item.trackNo
                            // Opens the shipment detail with the provider name as title, the
                            // tracking number under Constant.EXTRA_STRING_ID, and the provider code under the
                            // same key that LogisticsCompanyActivity uses for its result.
                            holder.rootView.setOnClickListener { startActivity<LogisticsDetailActivity>(Intent.EXTRA_TITLE to item.providerName, Constant.EXTRA_STRING_ID to item.trackNo, Constant.EXTRA_CODE to item.providerCode) }
                        }
                    }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

}
