/*
 * Shows the tracking history of one shipment. onCreate reads the provider name, tracking number
 * and provider code from the launching Intent, and then initRequest sends the Api.LogisticsDetail
 * request with the code and the number. When that request completes, initData fills the header
 * with the name and number. It then binds the returned TrackingInfo list to a RecyclerView, where
 * each row is drawn as one step of a vertical timeline.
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
import com.belravex.store.entity.order.LogisticsEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.belravex.store.base.BaseRecyclerAdapter

class LogisticsDetailActivity : BaseActivity() {


    /**
     * Created in initRequest, so it must not be touched before onCreate has run.
     */
    private lateinit var loadData: LoadData<List<LogisticsEntity.TrackingInfo>>
    private lateinit var trackNo: String
    private lateinit var providerCode: String
    private lateinit var providerName: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_logistics)
        // Each `!!` makes onCreate throw if the caller left out that extra, so all three must be
        // set; initRequest runs only after they are read because it sends providerCode and
        // trackNo.
        providerName = intent.getStringExtra(Intent.EXTRA_TITLE)!!
        trackNo = intent.getStringExtra(Constant.EXTRA_STRING_ID)!!
        providerCode = intent.getStringExtra(Constant.EXTRA_CODE)!!
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.LogisticsDetail, this)
        // The helper is tied to the layout_context container and to loadData; only __onComplete is
        // overridden here, so the header and list are filled only once a result arrives.
        loadData._setOnLoadingListener(object : LoadingHelper<List<LogisticsEntity.TrackingInfo>>(findViewById<LinearLayout>(R.id.layout_context), loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<LogisticsEntity.TrackingInfo>>) {
                initData(result.data)
            }
        })
        // Request parameters go as name-value pairs; the names must match what Api.LogisticsDetail
        // expects.
        loadData._refreshData("providerCode" to providerCode, "trackNo" to trackNo)
    }

    fun initData(data: List<LogisticsEntity.TrackingInfo>) {
        findViewById<TextView>(R.id.tv_name).text = providerName
        findViewById<TextView>(R.id.tv_no).text = trackNo
        // Every completed request builds a new adapter and replaces the old one, so a reload shows
        // only the latest list.
        findViewById<RecyclerView>(R.id.recyclerView).adapter =
                object : BaseRecyclerAdapter<LogisticsEntity.TrackingInfo>(
                        R.layout.item_list_order_logistics, data) {
                    override fun bindViewHolder(holder: _ViewHolder, position: Int, item: LogisticsEntity.TrackingInfo) {
                        // `when` takes the first branch that matches, so with a single entry,
                        // position 0 wins over itemCount - 1. That lone row gets the theme colour,
                        // no upper line and a visible lower line. With three entries: row 0 is
                        // theme-coloured with v_line1 hidden, row 1 shows both lines, and row 2
                        // hides v_line2.
                        when (position) {
                            0 -> {
                                holder.getView<ImageView>(R.id.iv_step).setImageResource(R.color.theme)
                                holder.getView<View>(R.id.v_line1).visibility = View.GONE
                                holder.getView<View>(R.id.v_line2).visibility = View.VISIBLE
                            }
                            itemCount - 1 -> {
                                holder.getView<ImageView>(R.id.iv_step).setImageResource(R.color.driver)
                                holder.getView<View>(R.id.v_line1).visibility = View.VISIBLE
                                holder.getView<View>(R.id.v_line2).visibility = View.GONE
                            }
                            else -> {
                                holder.getView<ImageView>(R.id.iv_step).setImageResource(R.color.driver)
                                holder.getView<View>(R.id.v_line1).visibility = View.VISIBLE
                                holder.getView<View>(R.id.v_line2).visibility = View.VISIBLE
                            }
                        }
                        holder.getView<TextView>(R.id.tv_message).text = item.content
                        holder.getView<TextView>(R.id.tv_date).text = item.time
                    }
                }
    }
}
