/*
 * Shows a store's orders in five tabs, each a fragment that loads a paged list from
 * Api.VOrderList, either unfiltered or filtered by one order status. The activity opens on the tab
 * given by Constant.EXTRA_MODE, records every fragment the pager creates or restores, and sends a
 * keyboard search only to the fragment on the current tab. Each fragment builds its adapter before
 * wiring LoadData to the refresh layout. It reloads on first becoming visible, on a search, and
 * when a screen it started returns RESULT_OK. Each order row changes its amounts, buttons and
 * staff line by order status and by the signed-in member's type.
 */
package com.belravex.store.ui.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import com.belravex.store.Constant
import com.bumptech.glide.Glide
import com.belravex.store.R
import com.belravex.store.utils.ArgumentAttr
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseFragment
import com.belravex.store.base.BaseRecyclerAdapter
import com.belravex.store.entity.order.OrderListEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.belravex.store.utils.WxUtils
import com.belravex.store.utils.refererUrl
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._EditTexts
import kotlinx.android.synthetic.main.activity_order_store_list.*
import org.jetbrains.anko.setTextColorResource
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult

/**
 * Hosts the tab pager and the search field; the order data itself lives in the fragments.
 */
class OrderListForStoreActivity : BaseActivity() {
    /**
     * One slot per tab, matching the five titles below. A slot is filled when the pager builds or
     * restores that page, and the search action reads it by the current page.
     */
    private val fragments = arrayOfNulls<OrderStoreListFragment>(5)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_store_list)
        // A missing intent or missing extra both give 0, so the pager then opens on the first tab.
        initView(intent?.getIntExtra(Constant.EXTRA_MODE, 0) ?: 0)
    }

    private fun initView(index: Int) {
        // getItem runs only when the fragment manager has no fragment for a position; a page
        // restored after recreation comes through instantiateItem instead, which is why both
        // record into fragments.
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            val titles = arrayOf("全部", "待付款", "待发货", "待收货", "已完成")
            // The tab number stored here is what refreshData later maps to a status filter; for
            // example, position 2 requests un_shipped orders.
            override fun getItem(position: Int): Fragment {
                return OrderStoreListFragment().also {
                    fragments[position] = it
                    it.index = position
                }
            }

            // A fragment the pager restores after recreation is recorded too, so search reaches it.
            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                super.instantiateItem(container, position).also { fragments[position] = it as OrderStoreListFragment }

            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }

            // The page count follows the titles, so it is five, matching the size of fragments;
            // another title would also need a larger fragments array.
            override fun getCount(): Int {
                return titles.size
            }
        }
        tabLayout.setupWithViewPager(viewPager)
        // Set after setupWithViewPager, so the tab strip shows the chosen tab as selected.
        viewPager.currentItem = index
        // Only the keyboard's search action is handled; returning false leaves the editor's
        // default handling in place.
        edit_search.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                _EditTexts.hideInputMethod(edit_search)
                // Only the visible tab receives the keyword; other tabs keep their own keyword
                // until a search is made while they are shown. The !! relies on the pager having
                // instantiated the current page.
                fragments[viewPager.currentItem]!!.search(edit_search.text.toString())
            }
            false
        }
    }

    /**
     * One tab's order list; its status filter comes from index and its text filter from keyword.
     */
    class OrderStoreListFragment : BaseFragment() {
        /**
         * Both lateinit fields are set in onViewCreated and must not be read before it.
         */
        private lateinit var adapter: _BaseRecyclerAdapter<OrderListEntity.Item>
        private lateinit var loadData: LoadData<OrderListEntity>
        /**
         * Null means no text filter; it is still sent as the keywords value on every refresh.
         */
        private var keyword: String? = null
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
            // initRequest passes adapter to the list listener, so initView must run first or the
            // lateinit adapter read fails.
            initRequest()
        }

        private fun initRequest() {
            // One LoadData per fragment; SimpleListRequestListener ties its results to this
            // fragment's refresh layout and adapter.
            loadData = LoadData(Api.VOrderList, this)
            loadData._setOnLoadingListener(
                SimpleListRequestListener(
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout),
                    loadData,
                    adapter
                )
            )
        }

        fun search(text: String) {
            // Empty text clears the filter, so searching "" reloads the whole tab instead of
            // sending an empty keyword.
            keyword = if (text.isEmpty()) null else text
            refreshData()
        }

        private fun initView() {
            adapter = object : BaseRecyclerAdapter<OrderListEntity.Item>(R.layout.item_list_order_store) {
                override fun bindViewHolder(vh: _ViewHolder, p: Int, item: OrderListEntity.Item) {
                    // Trade mode codes "0" to "3" each set a label; any other value, null
                    // included, leaves whatever text a recycled row last had.
                    when (item.tradeMode ?: ""){
                        "0"->vh.getView<TextView>(R.id.tv_tradeMode).text="一般贸易"
                        "1"->vh.getView<TextView>(R.id.tv_tradeMode).text="保税贸易"
                        "2"->vh.getView<TextView>(R.id.tv_tradeMode).text="保税直购"
                        "3"->vh.getView<TextView>(R.id.tv_tradeMode).text="快件直邮"
                    }
                    vh.getView<TextView>(R.id.tv_status).text = item.orderStatusDisplayName
                    vh.getView<TextView>(R.id.tv_earnings).text = "¥${item.earning}"
                    vh.getView<TextView>(R.id.tv_payPrice).text = "¥${item.payAmount}"
                    // For member type "2" each row shows who promoted the order: this store's own
                    // member gets a fixed label in blue with the role hidden, anyone else gets
                    // their name and role.
                    if (UserInfoManager.user?.shopMemberType == "2") {
                        vh.getView<View>(R.id.layout_staff).visibility = View.VISIBLE
                        if (item.promotionUserId == UserInfoManager.store?.shopMemberId) {
                            vh.getView<TextView>(R.id.tv_staff).text = "本帐号"
                            vh.getView<TextView>(R.id.tv_staff).setTextColorResource(R.color.font_blue)
                            vh.getView<TextView>(R.id.tv_role).visibility = View.GONE
                        } else {
                            vh.getView<TextView>(R.id.tv_staff).text = item.promotionUsername
                            vh.getView<TextView>(R.id.tv_staff).setTextColorResource(R.color.font_default)
                            vh.getView<TextView>(R.id.tv_role).visibility = View.VISIBLE
                            vh.getView<TextView>(R.id.tv_role).text = item.promotionUserTypeName
                        }
                    } else {
                        vh.getView<View>(R.id.layout_staff).visibility = View.GONE
                    }
                    // Reset first so that only un_paid share-buy rows end up showing the pay
                    // layout.
                    vh.getView<View>(R.id.layout_pay).visibility = View.GONE
                    // Each status group sets the same set of views, so recycled rows do not carry
                    // over state. A status matching no branch leaves those views as they were,
                    // except layout_pay. Only the cancelled, closed and complete_un_shipped group
                    // marks the status text as selected and hides earnings.
                    when (item.orderStatus ?: "") {
                        "complete_un_shipped", "canceled_by_user", "canceled_by_sys", "closed" -> {
                            vh.getView<TextView>(R.id.tv_status).isSelected = true
                            vh.getView<View>(R.id.layout_earnings).visibility = View.GONE
                            vh.getView<TextView>(R.id.tv_payTitle).text = "付款金额"
                            vh.getView<TextView>(R.id.tv_source).visibility = View.GONE
                            vh.getView<TextView>(R.id.tv_logistics).visibility = View.GONE
                            vh.getView<View>(R.id.line).visibility=View.GONE
                        }
                        "un_shipped", "distributed" -> {
                            vh.getView<TextView>(R.id.tv_status).isSelected = false
                            vh.getView<View>(R.id.layout_earnings).visibility = View.VISIBLE
                            vh.getView<TextView>(R.id.tv_payTitle).text = "已付款金额"
                            vh.getView<TextView>(R.id.tv_source).visibility = View.GONE
                            vh.getView<TextView>(R.id.tv_logistics).visibility = View.GONE
                            vh.getView<View>(R.id.line).visibility=View.GONE
                        }
                        "un_received" -> {
                            vh.getView<TextView>(R.id.tv_status).isSelected = false
                            vh.getView<View>(R.id.layout_earnings).visibility = View.VISIBLE
                            vh.getView<TextView>(R.id.tv_payTitle).text = "已付款金额"
                            vh.getView<TextView>(R.id.tv_source).visibility = View.VISIBLE
                            // Source and logistics pages both get the order number; these buttons
                            // show only while an order is un_received.
                            vh.getView<TextView>(R.id.tv_source).setOnClickListener {
                                startActivity<GoodsSourceLinkActivity>(Constant.EXTRA_STRING_ID to item.orderSn)
                            }
                            vh.getView<TextView>(R.id.tv_logistics).visibility = View.VISIBLE
                            vh.getView<TextView>(R.id.tv_logistics).setOnClickListener {
                                startActivity<LogisticsActivity>(Constant.EXTRA_STRING_ID to item.orderSn)
                            }
                            vh.getView<View>(R.id.line).visibility=View.VISIBLE
                        }
                        "un_paid" -> {
                            vh.getView<TextView>(R.id.tv_status).isSelected = false
                            vh.getView<View>(R.id.layout_earnings).visibility = View.VISIBLE
                            vh.getView<TextView>(R.id.tv_payTitle).text = "待付款金额"
                            vh.getView<TextView>(R.id.tv_source).visibility = View.GONE
                            vh.getView<TextView>(R.id.tv_logistics).visibility = View.GONE
                            vh.getView<View>(R.id.line).visibility=View.VISIBLE
                            // The row's date field shows the order expiry only here; other
                            // statuses leave it unset.
                            vh.getView<TextView>(R.id.tv_date).text = item.expiryTime
                            if (item.isShareBuy == "1") {
                                vh.getView<View>(R.id.layout_pay).visibility = View.VISIBLE
                                vh.getView<TextView>(R.id.tv_share).setOnClickListener {
                                    // Shares the order number, the first goods thumbnail (null
                                    // when goodsList is empty) and the pay amount.
                                    WxUtils.shareToOrder(
                                        activity!!,
                                        item.orderSn,
                                        item.goodsList.firstOrNull()?.thumbImgUrl,
                                        item.payAmount
                                    )
                                }
                            } else {
                                vh.getView<View>(R.id.layout_pay).visibility = View.GONE
                            }
                        }
                        "complete", "received_by_user", "received_by_sys" -> {
                            vh.getView<TextView>(R.id.tv_status).isSelected = false
                            vh.getView<View>(R.id.layout_earnings).visibility = View.VISIBLE
                            vh.getView<TextView>(R.id.tv_payTitle).text = "已付款金额"
                            vh.getView<View>(R.id.line).visibility=View.VISIBLE
                            vh.getView<TextView>(R.id.tv_source).visibility = View.GONE
                            vh.getView<TextView>(R.id.tv_logistics).visibility = View.GONE
                        }
                    }
                    //自己不看本店收益
                    if (!UserInfoManager.isMainAccount()) {
                        vh.getView<View>(R.id.layout_earnings).visibility = View.GONE
                    }

                    // A fresh goods adapter is built on every bind, since each row's nested list
                    // holds that order's own goods.
                    vh.getView<RecyclerView>(R.id.recyclerView).adapter = object :
                        _BaseRecyclerAdapter<OrderListEntity.Goods>(
                            R.layout.item_list_order_store_goods,
                            item.goodsList
                        ) {
                        override fun bindViewHolder(
                            holder: _ViewHolder,
                            position: Int,
                            goods: OrderListEntity.Goods
                        ) {
                            // The thumbnail URL goes through refererUrl before loading.
                            Glide.with(holder.getView<ImageView>(R.id.iv_image))
                                .load(goods.thumbImgUrl.refererUrl())
                                .into(holder.getView<ImageView>(R.id.iv_image))
                            holder.getView<TextView>(R.id.tv_name).text = goods.goodsNameSale
                            holder.getView<TextView>(R.id.tv_attr).text = goods.specName
                            holder.getView<TextView>(R.id.tv_count).text = "x${goods.specQty}"
                            holder.getView<TextView>(R.id.tv_date).text = goods.expiryDate
                            // Tapping any goods line opens the order detail with request code 22;
                            // onActivityResult reloads on RESULT_OK without checking the request
                            // code.
                            holder.rootView.setOnClickListener {
                                startActivityForResult<OrderDetailForStoreActivity>(
                                    22,
                                    Constant.EXTRA_STRING_ID to item.orderSn
                                )
                            }
                        }
                    }
                }
            }
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        }

        /**
         * The first load waits until the tab is first shown, so tabs never opened make no request.
         */
        override fun __onFragmentFirstVisible() {
            refreshData()
        }

        /**
         * Runs when a screen started from this fragment returns, such as the order detail.
         */
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            if (resultCode == Activity.RESULT_OK) {
                refreshData()
            }
        }

        /**
         * Tab 0 sends no status filter; tabs 1 to 4 send un_paid, un_shipped, un_received and
         * complete. The keyword goes with each call; for example, searching abc on tab 3 sends
         * keywords=abc and orderStatus=un_received. An index outside 0 to 4 sends no request.
         */
        private fun refreshData() {
            when (index) {
                0 -> loadData._refreshData("keywords" to keyword)
                1 -> loadData._refreshData("keywords" to keyword, "orderStatus" to "un_paid")
                2 -> loadData._refreshData("keywords" to keyword, "orderStatus" to "un_shipped")
                3 -> loadData._refreshData("keywords" to keyword, "orderStatus" to "un_received")
                4 -> loadData._refreshData("keywords" to keyword, "orderStatus" to "complete")
            }
        }
    }
}
