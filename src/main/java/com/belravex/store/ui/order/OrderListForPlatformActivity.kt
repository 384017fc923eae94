/*
 * Hosts a ViewPager of five OrderListFragment tabs, each created with its tab position as index,
 * and opens on the tab given by Constant.EXTRA_INDEX. Each fragment loads Api.OrderList through
 * loadData with a status filter chosen by that index, and binds rows whose buttons depend on
 * orderStatus. Cancel and receipt dialogs send through cancelData and takeData, whose listeners
 * toast the server message and call refreshData. An unpaid row with time left posts a
 * CountdownTick that redraws it a second later, and each rebind posts the next tick.
 */
package com.belravex.store.ui.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import com.belravex.store.Constant
import com.belravex.store.R
import com.belravex.store.utils.ArgumentAttr
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseFragment
import com.belravex.store.base.BaseRecyclerAdapter
import com.belravex.store.entity.order.OrderListEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._Dates
import kotlinx.android.synthetic.main.activity_order_list_for_platform.*
import org.jetbrains.anko.support.v4.alert

/**
 * The user's own (platform) orders, one tab per status.
 */
class OrderListForPlatformActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_list_for_platform)
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            // Five titles give five pages, and their order must match the status filters in
            // refreshData, where tab 1 is un_paid and tab 4 is complete.
            val titles = arrayOf("全部", "待付款", "待发货", "待收货", "已完成")
            override fun getItem(position: Int): Fragment {
                // The index is written into the new fragment's arguments before it is attached.
                // FragmentPagerAdapter calls getItem only when no fragment for that position
                // already exists.
                return OrderListFragment().also { it.index = position }
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }

            override fun getCount(): Int {
                return titles.size
            }
        }
        tabLayout.setupWithViewPager(viewPager)
        // MineFragment's status entries pass 1..4; "我的订单" passes nothing and opens "全部".
        viewPager.currentItem = intent?.getIntExtra(Constant.EXTRA_INDEX, 0) ?: 0
    }

    class OrderListFragment : BaseFragment() {
        /**
         * Read by CountdownTick to redraw one row. It is set in initView, so it exists once
         * onViewCreated has run.
         */
        lateinit var adapter: _BaseRecyclerAdapter<OrderListEntity.Item>
        /**
         * Shared by both cancel confirm listeners, which send the order's orderSn. It is set in
         * onViewCreated, so no dialog may fire before that.
         */
        lateinit var cancelData: LoadData<Void>
        lateinit var takeData: LoadData<Void>
        private lateinit var loadData: LoadData<OrderListEntity>
        // Kept in the arguments, so a fragment restored after recreation keeps its tab.
        var index: Int by ArgumentAttr(0)

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? = inflater.inflate(R.layout.fragment_store_order, container, false)

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            initView()
            // initView runs first because the list listener below needs the adapter it creates.
            loadData = LoadData(Api.OrderList, this)
            loadData._setOnLoadingListener(
                SimpleListRequestListener(view.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), loadData, adapter)
            )
            cancelData = LoadData<Void>(Api.OrderCancel, this).apply { _setOnLoadingListener(CancelOrderRequestListener(this@OrderListFragment)) }
            takeData = LoadData<Void>(Api.OrderConfirm, this).apply { _setOnLoadingListener(ReceiptRequestListener(this@OrderListFragment)) }
        }

        private fun initView() {
            adapter = object : BaseRecyclerAdapter<OrderListEntity.Item>(R.layout.item_list_order_platform) {
                override fun bindViewHolder(vh: _ViewHolder, p: Int, item: OrderListEntity.Item) {
                    vh.getView<TextView>(R.id.tv_status).text = item.orderStatusDisplayName
                    vh.getView<TextView>(R.id.tv_payPrice).text = "¥${item.payAmount}"
                    vh.getView<RecyclerView>(R.id.recyclerView).adapter = GoodsAdapter(this@OrderListFragment, item, item.goodsList)
                    // A recycled row may still have a tick pending for the order it showed before.
                    vh.rootView.removeCallbacks(vh.rootView.getTag(R.id.tv_date) as Runnable?)
                    // Every row starts from this cleared state, because a recycled view keeps the
                    // text and visibility of the order it last showed.
                    vh.getView<TextView>(R.id.tv_date).text = null
                    vh.getView<TextView>(R.id.tv_cancel).visibility = View.GONE
                    vh.getView<TextView>(R.id.tv_take).visibility = View.GONE
                    // A null status becomes an empty string and, like un_shipped or complete,
                    // matches no branch, so both buttons stay hidden.
                    when (item.orderStatus ?: "") {
                        "un_paid" -> {
                            // Counts down to the auto-cancel time, redrawing this row once a second.
                            val time = (_Dates.toDate(item.expiryTime, "yyyy-MM-dd HH:mm:ss")?.time ?: 0L) - System.currentTimeMillis()
                            // If expiryTime cannot be parsed the deadline counts as 0, which makes
                            // time negative, so no countdown text or tick is set, but the cancel
                            // button still shows.
                            if (time > 0) {
                                val s = time / 1000
                                // For 3,725,000 ms left, s is 3725, giving 1时2分5秒. Hours are not
                                // capped at 24.
                                vh.getView<TextView>(R.id.tv_date).text = "剩余${s / 3600}时${s / 60 % 60}分${s % 60}秒"
                                // The tick is tagged on the row so the next bind can remove it.
                                // Its notifyItemChanged rebinds this row, which recomputes the
                                // time and posts the following tick.
                                val tick = CountdownTick(this@OrderListFragment, p)
                                vh.rootView.setTag(R.id.tv_date, tick)
                                vh.rootView.postDelayed(tick, 1000)
                            }
                            vh.getView<TextView>(R.id.tv_cancel).visibility = View.VISIBLE
                            vh.getView<TextView>(R.id.tv_cancel).setOnClickListener {
                                // Unpaid and unconfirmed rows use separate dialog classes that
                                // both send orderSn through cancelData.
                                alert(CancelUnpaidOrderAlert(this@OrderListFragment, item)).show()
                            }
                        }
                        "un_confirm" -> {
                            vh.getView<TextView>(R.id.tv_cancel).visibility = View.VISIBLE
                            vh.getView<TextView>(R.id.tv_cancel).setOnClickListener {
                                alert(CancelUnconfirmedOrderAlert(this@OrderListFragment, item)).show()
                            }
                        }
                        "un_received" -> {
                            vh.getView<TextView>(R.id.tv_take).visibility = View.VISIBLE
                            vh.getView<TextView>(R.id.tv_take).setOnClickListener {
                                alert(ReceiptAlert(this@OrderListFragment, item)).show()
                            }
                        }
                    }
                }
            }
            // requireView works here because initView is called from onViewCreated.
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        }

        /**
         * The first load waits until the tab is first shown.
         */
        override fun __onFragmentFirstVisible() {
            refreshData()
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            // The order detail returns RESULT_OK after a cancel, a receipt or a payment.
            if (resultCode == Activity.RESULT_OK) {
                refreshData()
            }
        }

        /**
         * The tab position picks the status filter; tab 0 sends none.
         */
        fun refreshData() {
            // An index outside 0 to 4 sends no request.
            when (index) {
                0 -> loadData._refreshData()
                1 -> loadData._refreshData("orderStatus" to "un_paid")
                2 -> loadData._refreshData("orderStatus" to "un_shipped")
                3 -> loadData._refreshData("orderStatus" to "un_received")
                4 -> loadData._refreshData("orderStatus" to "complete")
            }
        }
    }
}
