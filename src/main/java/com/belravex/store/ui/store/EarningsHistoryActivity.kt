/*
 * Shows a paged list of withdrawal records, each with a date, status text, withdrawal number and
 * amount. The adapter is built in initView before initRequest, because the
 * SimpleListRequestListener receives it and fills it from the EarningHistory request, which starts
 * with no parameters. Each row styles itself by its status code and offers a button that copies
 * the withdrawal number to the clipboard.
 */
package com.belravex.store.ui.store

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseRecyclerAdapter
import com.belravex.store.entity.order.EarningsHistoryEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._Systems

class EarningsHistoryActivity : BaseActivity() {

    private lateinit var loadData: LoadData<EarningsHistoryEntity>
    private lateinit var adapter: _BaseRecyclerAdapter<EarningsHistoryEntity.Item>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_earnings_history)
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.EarningHistory, this)
        loadData._setOnLoadingListener(SimpleListRequestListener(
            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), loadData, adapter))
        // Starts the first load with no filter arguments; further paging is left to the listener
        // and the refresh layout.
        loadData._refreshData()
    }

    /**
     * The lint suppression covers the literal cause labels set directly on tv_cause below.
     */
    @SuppressLint("SetTextI18n")
    private fun initView() {
        adapter = object : BaseRecyclerAdapter<EarningsHistoryEntity.Item>(R.layout.item_list_earnings_history) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: EarningsHistoryEntity.Item) {
                holder.getView<TextView>(R.id.tv_date).text = item.createTime
                holder.getView<TextView>(R.id.tv_status).text = item.statusDesc
                holder.getView<TextView>(R.id.tv_orderSn).text = item.withdrawNo
                holder.getView<TextView>(R.id.tv_price).text = item.amount
                // Status codes "0" to "4" clear the selected state of the status text and hide the
                // error block. Codes "5", "6" and "7" select it, show the block with a different
                // cause label for each, and fill in item.reason. A code not listed matches no
                // branch, so the row keeps whatever state its recycled views last had.
                when(item.status) {
                    "0" -> {
                        // Every listed branch sets both isSelected and visibility, so a recycled
                        // row that showed an error block is reset.
                        holder.getView<TextView>(R.id.tv_status).isSelected = false
                        holder.getView<View>(R.id.layout_error).visibility = View.GONE
                    }
                    "1" -> {
                        holder.getView<TextView>(R.id.tv_status).isSelected = false
                        holder.getView<View>(R.id.layout_error).visibility = View.GONE
                    }
                    "2" -> {
                        holder.getView<TextView>(R.id.tv_status).isSelected = false
                        holder.getView<View>(R.id.layout_error).visibility = View.GONE
                    }
                    "3" -> {
                        holder.getView<TextView>(R.id.tv_status).isSelected = false
                        holder.getView<View>(R.id.layout_error).visibility = View.GONE
                    }
                    "4" -> {
                        holder.getView<TextView>(R.id.tv_status).isSelected = false
                        holder.getView<View>(R.id.layout_error).visibility = View.GONE
                    }
                    "5" -> {
                        holder.getView<TextView>(R.id.tv_status).isSelected = true
                        // The label depends on the status, while the reason text itself always
                        // comes from item.reason.
                        holder.getView<TextView>(R.id.tv_cause).text = "失败原因"
                        holder.getView<View>(R.id.layout_error).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.tv_reason).text = item.reason
                    }
                    "6" -> {
                        holder.getView<TextView>(R.id.tv_status).isSelected = true
                        holder.getView<TextView>(R.id.tv_cause).text = "被拒原因"
                        holder.getView<View>(R.id.layout_error).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.tv_reason).text = item.reason
                    }
                    "7" -> {
                        holder.getView<TextView>(R.id.tv_status).isSelected = true
                        holder.getView<TextView>(R.id.tv_cause).text = "关闭原因"
                        holder.getView<View>(R.id.layout_error).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.tv_reason).text = item.reason
                    }
                }
                // A new listener is set on each bind and replaces the one from the row's previous
                // item, so the copy always uses this item's withdrawNo; a toast confirms the copy.
                holder.getView<View>(R.id.tv_copy).setOnClickListener {
                    _Systems.copy(this@EarningsHistoryActivity, item.withdrawNo)
                    this@EarningsHistoryActivity.showToast("复制成功")
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }
}
