/*
 * Shows coupons in three ViewPager tabs, one per status, and lets the user enable, disable, share
 * or open the detail and exchange screens of each coupon. The activity's pager adapter makes one
 * CouponFragment per tab and sets its searchStatus. It also keeps a reference to the first tab in
 * firstFragment. Each fragment sends searchStatus with its list request and uses it to choose the
 * row layout and which buttons a row shows. The title bar's right button opens
 * CouponAppendActivity, and a RESULT_OK reply refreshes the first tab through firstFragment.
 */
package com.belravex.store.ui.active

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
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
import com.belravex.store.entity.active.CouponManagerEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.utils.WxUtils
import com.belravex.store.utils.refreshDataForExtra
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.support.v4.alert
import org.jetbrains.anko.support.v4.startActivity

/*
 * 优惠卷管理
 */
@Deprecated("没有此页面")
class CouponManagerActivity : BaseActivity() {

    /**
     * The layout must be set before initView, because initView looks up the pager, tab bar and
     * title button by id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon_manager)
        initView()
    }

    /**
     * The title button's click goes to this activity's onClick, which is passed as `this`.
     */
    private fun initView() {
        findViewById<TextView>(R.id.tv_titleBar_right).setOnClickListener(this)
        // FragmentPagerAdapter keeps each page's fragment in the FragmentManager, so getItem is
        // only asked for pages that have no stored fragment.
        findViewById<ViewPager>(R.id.viewPager).adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            private val names = arrayListOf("启用中", "停用", "已过期")
            // Maps each tab position to a status string: 0 to "PASSED", 1 to "STOP", 2 to
            // "EXPIRED". The status is set before the fragment is returned, so it is in place
            // before the fragment's view and list request are created.
            override fun getItem(position: Int): Fragment {
                val fragment = CouponFragment()
                when (position) {
                    0 -> {
                        fragment.searchStatus = "PASSED"
                        // getItem runs only when the pager first builds a page; a page the
                        // FragmentManager restores is recorded by instantiateItem. onActivityResult
                        // uses it to refresh the "PASSED" tab; until that page exists it stays null.
                        firstFragment = fragment
                    }
                    1 -> fragment.searchStatus = "STOP"
                    2 -> fragment.searchStatus = "EXPIRED"
                }
                return fragment
            }

            // super returns either the stored fragment or a new one from getItem. The cast assumes
            // every page is a CouponFragment, which holds because getItem only creates that type.
            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                super.instantiateItem(container, position).also { if (position == 0) firstFragment = it as CouponFragment }

            // The count comes from the names list, three entries, which matches the three
            // positions getItem handles.
            override fun getCount() = names.size
            override fun getPageTitle(position: Int) = names[position]
        }
        // The tab bar takes its labels from getPageTitle and follows the pager's selected page.
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
    }

    /**
     * The initializer runs at construction, before onCreate, so the adapter's later assignments
     * are not overwritten.
     */
    private var firstFragment: CouponFragment? = null

    class CouponFragment : BaseFragment() {
        /**
         * Read by the list request, by row binding and by the view-type choice. Whatever value the
         * pager assigned decides what this tab loads and shows.
         */
        var searchStatus: String? by ArgumentAttr(null)
        private lateinit var adapter: _BaseRecyclerAdapter<CouponManagerEntity.Item>
        /**
         * The list request must be created before its listener is attached and before _refreshData
         * runs, all in initRequest.
         */
        private lateinit var loadData: LoadData<CouponManagerEntity>
        lateinit var stopData: LoadData<Void>
        lateinit var startData: LoadData<Void>
        /**
         * Inflated without attaching, because the pager adds the page view itself.
         */
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_coupon, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // initView must run before initRequest: the list listener receives `adapter`, a
            // lateinit property that throws if it is read before assignment.
            initView()
            initRequest()
        }

        private fun initView() {
            adapter = object : BaseRecyclerAdapter<CouponManagerEntity.Item>() {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, item: CouponManagerEntity.Item) {
                    // Type 0 appears only on the "PASSED" tab (see __getItemViewType). That layout
                    // has enable, disable, share and exchange buttons, while the other layout has
                    // no disable or share button.
                    if (getItemViewType(position) == 0) {
                        holder.getView<TextView>(R.id.tv_name).text = item.bonusName
                        holder.getView<TextView>(R.id.tv_couponPrice).text = item.bonusValue

                        // The date label joins start and end with a hyphen, e.g. "2020.1.1" and
                        // "2020.2.1" become "2020.1.1-2020.2.1".
                        holder.getView<TextView>(R.id.tv_date).text = "${item.useStartTime}-${item.useEndTime}"
                        // Kept in a local variable because the share button below sends the same
                        // text.
                        var couponDesc = ""
                        // The elvis operator binds tighter than ==, so the test is (parsed ?: 0.0)
                        // == 0.0. "0" and non-numeric text such as "abc" both give the
                        // no-threshold label. "50" gives the label that embeds "50".
                        if (item.thresholdValue.toDoubleOrNull() ?: 0.0 == 0.0) {
                            couponDesc = "无门槛"
                        } else {
                            couponDesc = "满${item.thresholdValue}可用"
                        }
                        holder.getView<TextView>(R.id.tv_desc).text = couponDesc
                        holder.getView<TextView>(R.id.tv_get).text = item.unUseNumber
                        holder.getView<TextView>(R.id.tv_use).text = item.usedNumber
                        holder.getView<TextView>(R.id.tv_count).text = "/" + item.bonusNumber
                        holder.getView<TextView>(R.id.tv_count2).text = "/" + item.bonusNumber
                        // "PASSED" rows show disable and hide enable. "STOP" rows show enable.
                        // "EXPIRED" rows show neither. Share appears only on "PASSED" rows that
                        // are not EXCHANGE, and the exchange button appears on any EXCHANGE row.
                        // Any other status, including null, changes no visibility.
                        when (searchStatus) {
                            "PASSED" -> {
                                holder.getView<TextView>(R.id.tv_start).isVisible = false
                                holder.getView<TextView>(R.id.tv_stop).isVisible = true
                                if (item.provideType == "EXCHANGE") {
                                    holder.getView<TextView>(R.id.tv_share).isVisible = false
                                    holder.getView<TextView>(R.id.tv_convert).isVisible = true
                                } else {
                                    holder.getView<TextView>(R.id.tv_share).isVisible = true
                                    holder.getView<TextView>(R.id.tv_convert).isVisible = false
                                }
                            }
                            "STOP" -> {
                                holder.getView<TextView>(R.id.tv_start).isVisible = true
                                holder.getView<TextView>(R.id.tv_stop).isVisible = false
                                holder.getView<TextView>(R.id.tv_share).isVisible = false
                                if (item.provideType == "EXCHANGE") {
                                    holder.getView<TextView>(R.id.tv_convert).isVisible = true
                                } else {
                                    holder.getView<TextView>(R.id.tv_convert).isVisible = false
                                }
                            }
                            "EXPIRED" -> {
                                holder.getView<TextView>(R.id.tv_start).isVisible = false
                                holder.getView<TextView>(R.id.tv_stop).isVisible = false
                                holder.getView<TextView>(R.id.tv_share).isVisible = false
                                if (item.provideType == "EXCHANGE") {
                                    holder.getView<TextView>(R.id.tv_convert).isVisible = true
                                } else {
                                    holder.getView<TextView>(R.id.tv_convert).isVisible = false
                                }
                            }
                        }
                        // Listeners are set again on every bind, so a recycled holder acts on the
                        // item it now shows.
                        holder.getView<TextView>(R.id.tv_detail).setOnClickListener {
                            startActivity<CouponDetailActivity>(Constant.EXTRA_STRING_ID to item.id)
                        }
                        holder.getView<TextView>(R.id.tv_start).setOnClickListener {
                            alert {
                                message = "确定启用该优惠券么?"
                                positiveButton(android.R.string.ok) {
                                    // After confirmation, the coupon id is sent as "bonusId" on
                                    // the start request, with a block that removes the row from
                                    // this list. The coupon's new tab picks it up when it next
                                    // refreshes, for example through setUserVisibleHint.
                                    refreshDataForExtra(startData, "bonusId" to item.id) {
                                        _removeItemToUpdate(item)
                                    }
                                }
                                negativeButton(android.R.string.cancel) {
                                }
                            }.show()
                        }
                        holder.getView<TextView>(R.id.tv_stop).setOnClickListener {
                            alert {
                                message = "确定停用该优惠券么?"
                                positiveButton(android.R.string.ok) {
                                    refreshDataForExtra(stopData, "bonusId" to item.id) {
                                        _removeItemToUpdate(item)
                                    }
                                }
                                negativeButton(android.R.string.cancel) {
                                }
                            }.show()
                        }
                        holder.getView<TextView>(R.id.tv_share).setOnClickListener {
                            // Shares with the coupon's id, value and the threshold text worked out
                            // above.
                            WxUtils.shareToCoupon(activity!!, item.id, item.bonusValue, couponDesc)
                        }
                        holder.getView<TextView>(R.id.tv_convert).setOnClickListener {
                            startActivity<CouponConvertListActivity>(Constant.EXTRA_STRING_ID to item.id)
                        }
                    } else {
                        // Binds the same text fields as the type 0 branch, for the stopped and
                        // expired layout.
                        holder.getView<TextView>(R.id.tv_name).text = item.bonusName
                        holder.getView<TextView>(R.id.tv_couponPrice).text = item.bonusValue

                        holder.getView<TextView>(R.id.tv_date).text = "${item.useStartTime}-${item.useEndTime}"
                        if (item.thresholdValue.toDoubleOrNull() ?: 0.0 == 0.0) {
                            holder.getView<TextView>(R.id.tv_desc).text = "无门槛"
                        } else {
                            holder.getView<TextView>(R.id.tv_desc).text = "满${item.thresholdValue}可用"
                        }
                        holder.getView<TextView>(R.id.tv_get).text = item.unUseNumber
                        holder.getView<TextView>(R.id.tv_use).text = item.usedNumber
                        holder.getView<TextView>(R.id.tv_count).text = "/" + item.bonusNumber
                        holder.getView<TextView>(R.id.tv_count2).text = "/" + item.bonusNumber
                        // Only "STOP" and "EXPIRED" reach this branch. Each sets its own status
                        // image and shows the enable button only for "STOP".
                        when (searchStatus) {
                            "PASSED" -> {
                                holder.getView<TextView>(R.id.tv_start).isVisible = false
                                if (item.provideType == "EXCHANGE") {
                                    holder.getView<TextView>(R.id.tv_convert).isVisible = true
                                } else {
                                    holder.getView<TextView>(R.id.tv_convert).isVisible = false
                                }
                            }
                            "STOP" -> {
                                holder.getView<TextView>(R.id.tv_start).isVisible = true
                                if (item.provideType == "EXCHANGE") {
                                    holder.getView<TextView>(R.id.tv_convert).isVisible = true
                                } else {
                                    holder.getView<TextView>(R.id.tv_convert).isVisible = false
                                }
                                holder.getView<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_coupon_stoped)
                            }
                            "EXPIRED" -> {
                                holder.getView<TextView>(R.id.tv_start).isVisible = false
                                if (item.provideType == "EXCHANGE") {
                                    holder.getView<TextView>(R.id.tv_convert).isVisible = true
                                } else {
                                    holder.getView<TextView>(R.id.tv_convert).isVisible = false
                                }
                                holder.getView<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_coupon_past)
                            }
                        }
                        holder.getView<TextView>(R.id.tv_start).setOnClickListener {
                            alert {
                                message = "确定启用该优惠券么?"
                                positiveButton(android.R.string.ok) {
                                    refreshDataForExtra(startData, "bonusId" to item.id) {
                                        _removeItemToUpdate(item)
                                    }
                                }
                                negativeButton(android.R.string.cancel) {
                                }
                            }.show()
                        }
                        holder.getView<TextView>(R.id.tv_convert).setOnClickListener {
                            startActivity<CouponConvertListActivity>(Constant.EXTRA_STRING_ID to item.id)
                        }
                    }
                }

                // View type 0 picks the layout with disable and share buttons, and any other type
                // picks the second layout.
                override fun getLayoutResource(viewType: Int): Int {
                    if (viewType == 0) {
                        return R.layout.item_list_coupon_manager
                    } else {
                        return R.layout.item_list_coupon_manager2
                    }
                }

                // Stopped and expired coupons use the second item layout
                override fun __getItemViewType(position: Int): Int {
                    when (searchStatus) {
                        "PASSED" -> return 0
                        "STOP" -> return 1
                        "EXPIRED" -> return 1
                    }
                    // A null or unknown status falls back to the first layout.
                    return 0
                }
            }
            // The adapter has to be attached here, because initRequest hands it to the list
            // listener that fills it.
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        }

        private fun initRequest() {
            loadData = LoadData(Api.CouponManagerList, this)
            // The listener is given the refresh layout, the request and the adapter, so refreshes
            // of that layout reload this request and its result fills the adapter.
            loadData._setOnLoadingListener(SimpleListRequestListener(requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), loadData, adapter))
            // The tab's status is sent as the "searchStatus" parameter, so each tab loads only
            // coupons in that state.
            loadData._refreshData("searchStatus" to searchStatus)

            // The stop and start requests are only set up here. They run from the row dialogs with
            // a "bonusId" parameter, and on completion they show the server's message as a toast.
            stopData = LoadData(Api.CouponStop, this)
            stopData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                    showToast(result.message)
                }
            })
            startData = LoadData(Api.CouponStart, this)
            startData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                    showToast(result.message)
                }
            })
        }

        override fun setUserVisibleHint(isVisibleToUser: Boolean) {
            super.setUserVisibleHint(isVisibleToUser)
            // FragmentPagerAdapter can set the hint before the page's view exists, and requireView
            // would throw then. The null check means only tabs with a view are refreshed when they
            // become visible.
            if (isVisibleToUser && view != null) {
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
            }
        }
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_titleBar_right -> {
                // Uses request code 22 for the append screen.
                startActivityForResult<CouponAppendActivity>(22)
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the result code is checked, so a cancelled append leaves every tab unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // Only the "PASSED" tab is refreshed after a successful append. The safe calls skip
            // the refresh when that page has not been built yet or its view is destroyed; it
            // reloads when its view is created again. requestCode is not checked, so any
            // RESULT_OK triggers it.
            firstFragment?.view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.autoRefresh()
        }
    }
}
