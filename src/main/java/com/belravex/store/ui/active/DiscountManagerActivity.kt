/*
 * Shows discounts in three tabs, each a list fragment that loads its own page from
 * Api.DiscountList filtered by a status value. The activity builds the tabs with a
 * FragmentPagerAdapter and links them to a TabLayout. Its title bar's right text opens
 * DiscountAppendActivity, and a RESULT_OK return refreshes the first tab's list. Rows in the
 * "PASSED" list offer a stop action and rows in the "STOP" list a start action; each is confirmed
 * by a dialog and sends the row's id with a callback that removes the row. A list also reloads
 * whenever its tab becomes visible.
 */
package com.belravex.store.ui.active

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
import androidx.viewpager.widget.ViewPager
import com.belravex.store.Constant
import com.google.android.material.tabs.TabLayout
import com.belravex.store.R
import com.belravex.store.utils.ArgumentAttr
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseFragment
import com.belravex.store.base.BaseRecyclerAdapter
import com.belravex.store.entity.active.DiscountEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.utils.refreshDataForExtra
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * 优惠管理
 */
@Deprecated("没有此页面")
class DiscountManagerActivity : BaseActivity() {

    /**
     * Holds the page-0 list so a successful add can reload it. It is assigned when the pager
     * builds page 0 through getItem, and by instantiateItem for a fragment the FragmentManager
     * restores, which skips getItem.
     */
    private var firstFragment: ItemFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_discount_manager)
        // Runs after setContentView because initView looks up the pager, tabs and title bar views
        // in that layout.
        initView()
    }

    private fun initView() {
        // The one-argument FragmentPagerAdapter constructor uses the user-visible-hint behaviour,
        // which is what makes the pager call ItemFragment.setUserVisibleHint on tab changes.
        findViewById<ViewPager>(R.id.viewPager).adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            // Gives the page count and tab titles; its order must match the status cases in
            // getItem (0 PASSED, 1 STOP, 2 EXPIRED).
            val names = arrayListOf("活动中", "已停用", "已过期")


            // Called only when the FragmentManager holds no fragment for the position, and status
            // is set here before the fragment is added, so it is ready when the fragment's view is
            // created.
            override fun getItem(position: Int): Fragment {
                val fragment = ItemFragment()
                when (position) {
                    0 -> {
                        fragment.status = "PASSED"
                        firstFragment = fragment
                    }
                    1 -> fragment.status = "STOP"
                    2 -> fragment.status = "EXPIRED"
                }
                return fragment
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                super.instantiateItem(container, position).also { if (position == 0) firstFragment = it as ItemFragment }

            override fun getCount(): Int {
                return names.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return names[position]
            }
        }
        // The tab labels come from getPageTitle, so changing names changes both the count and the
        // titles.
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))

        //监听点击事件=======================================================================
        findViewById<TextView>(R.id.tv_titleBar_right).setOnClickListener(this)

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_titleBar_right -> {
                // Request code 11 is not checked on return.
                startActivityForResult<DiscountAppendActivity>(11)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only resultCode is tested, so any child activity that returns RESULT_OK refreshes page
        // 0.
        if (resultCode == Activity.RESULT_OK) {
            // Each step is a safe call: if page 0 has not been built yet or its view is gone,
            // nothing happens. Otherwise autoRefresh starts the layout's refresh as if pulled.
            firstFragment?.view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.autoRefresh()
        }
    }

    /**
     * 这是列表
     */
    class ItemFragment : BaseFragment() {

        /**
         * Must be set before the view is created. initRequest sends it as searchStatus, and
         * bindViewHolder branches on it. It is stored in the fragment's arguments, so a fragment
         * the FragmentManager restores keeps it.
         */
        var status: String? by ArgumentAttr(null)

        /**
         * Built in initView and handed to the list listener in initRequest, so it must exist
         * before initRequest runs.
         */
        private lateinit var adapter: _BaseRecyclerAdapter<DiscountEntity.Item>

        private lateinit var loadData: LoadData<DiscountEntity>

        /**
         * Sends the enable request for one row. Its completion shows the server's message as a
         * toast.
         */
        lateinit var startData: LoadData<Void>

        /**
         * Sends the disable request for one row, with the same toast on completion.
         */
        lateinit var stopData: LoadData<Void>

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_discount, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // The order matters: initRequest reads the adapter that initView assigns, and both
            // need the inflated view.
            initView()
            initRequest()
        }

        /** 初始化请求数据 **/
        private fun initRequest() {
            startData = LoadData(Api.DiscountStart, this)
            startData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                    showToast(result.message)
                }
            })

            stopData = LoadData(Api.DiscountStop, this)
            stopData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                    showToast(result.message)
                }
            })

            //加载列表======================================================================
            loadData = LoadData(Api.DiscountList, this)
            // The listener is tied to this fragment's refresh layout, loader and adapter, so
            // refreshes from the layout reload the list into the adapter.
            loadData._setOnLoadingListener(SimpleListRequestListener<DiscountEntity>(
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), loadData, adapter))
            // The first load sends status as searchStatus; if status was never set, null is sent.
            loadData._refreshData("searchStatus" to status)
        }

        private fun initView() {
            adapter = object : BaseRecyclerAdapter<DiscountEntity.Item>(R.layout.item_list_discount) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, item: DiscountEntity.Item) {
                    holder.getView<TextView>(R.id.tv_name).text = item.activityName
                    holder.getView<TextView>(R.id.tv_desc).text = item.activityRuleDesc
                    holder.getView<TextView>(R.id.tv_date).text = "${item.startTime} 至 ${item.endTime}"
                    // Every row in one fragment shares the same status, so a recycled holder never
                    // switches branch. That is why the "EXPIRED" branch can hide tv_status without
                    // the other branches restoring it.
                    when (status) {
                        "PASSED" -> {
                            holder.getView<TextView>(R.id.tv_status).text = "停用"
                            holder.getView<TextView>(R.id.tv_status).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_coupon_stop,
                                0, 0, 0)
                            // The listener is set again on each bind because holders are reused;
                            // it captures the current item, so the request goes out for the row
                            // shown.
                            holder.getView<TextView>(R.id.tv_status).setOnClickListener {
                                requireActivity().alert {
                                    message = "确定停用么"
                                    positiveButton(android.R.string.ok) {
                                        // The id goes with the stop request, and the callback
                                        // removes the row from this list, since a stopped discount
                                        // belongs to the "STOP" tab.
                                        stopData.refreshDataForExtra("id" to item.id) {
                                            _removeItemToUpdate(item)
                                        }
                                    }
                                    negativeButton(android.R.string.cancel) {}
                                }.show()
                            }
                        }
                        "STOP" -> {
                            holder.getView<TextView>(R.id.tv_status).text = "启用"
                            holder.getView<TextView>(R.id.tv_status)
                                .setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_coupon_start, 0,
                                    0, 0)
                            holder.getView<TextView>(R.id.tv_status).setOnClickListener {
                                requireActivity().alert {
                                    message = "确定启用么"
                                    positiveButton(android.R.string.ok) {
                                        // Mirrors the stop branch: after the start request the row
                                        // leaves this list, since it now belongs to the "PASSED"
                                        // tab.
                                        startData.refreshDataForExtra("id" to item.id) {
                                            _removeItemToUpdate(item)
                                        }
                                    }
                                    negativeButton(android.R.string.cancel) {}
                                }.show()
                            }
                        }
                        "EXPIRED" -> {
                            holder.getView<TextView>(R.id.tv_status).visibility = View.GONE
                        }
                    }
                    holder.getView<TextView>(R.id.tv_confirm).setOnClickListener {
                        // The detail screen receives the id under the Constant.EXTRA_STRING_ID key.
                        requireActivity().startActivity<DiscountDetailActivity>(Constant.EXTRA_STRING_ID to item.id)
                    }
                }
            }
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        }

        /**
         * The pager calls this when tabs change; view is null before onViewCreated. In that case
         * the initial load in initRequest covers the first display, and later visits trigger a
         * refresh here.
         */
        override fun setUserVisibleHint(isVisibleToUser: Boolean) {
            super.setUserVisibleHint(isVisibleToUser)
            if (isVisibleToUser && view != null) {
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
            }
        }

    }

}
