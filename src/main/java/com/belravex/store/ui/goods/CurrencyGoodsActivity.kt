/*
 * Shows a tabbed list of goods: a ViewPager holds one ItemFragment for each entry of
 * CURRENCY_CODE, and the TabLayout takes its tabs from that pager's adapter. Each fragment is
 * given its tab's brand code before the pager receives it. Once its view exists, the fragment
 * builds a GoodsAdapter, links a LoadData request to the refresh layout through
 * SimpleListRequestListener, and starts the first load with that code.
 */
package com.belravex.store.ui.goods

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.belravex.store.R
import com.belravex.store.utils.ArgumentAttr
import com.belravex.store.adapter.GoodsAdapter
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseFragment
import com.belravex.store.entity.goods.StoreGoodsEntity
import com.belravex.store.entity.other.BrandTab
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.widget.view._RecyclerView

/**
 * @desc 品牌货币商品页面
 */
@Deprecated(message = "没有此页面")
class CurrencyGoodsActivity : BaseActivity() {

    /**
     * Tab order follows this list: each title names a tab and its brand code is sent with that tab's
     * request. The first entry's code is empty, the same as ItemFragment's default.
     */
    var CURRENCY_CODE: ArrayList<BrandTab> = arrayListOf(
        BrandTab("默认", ""),
        BrandTab("爱他美", "BC2325"),
        BrandTab("诺优能", "BC2103"),
        BrandTab("美赞臣", "AAA0001")
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_currency_goods)
        // initView looks up viewPager and tabLayout, so it must run after setContentView has
        // inflated the layout that holds them.
        initView()
    }

    private fun initView() {
        findViewById<ViewPager>(R.id.viewPager).adapter =
            object : FragmentPagerAdapter(supportFragmentManager) {

                override fun getItem(position: Int): Fragment {
                    val fragment = ItemFragment()
                    // The code is set while the fragment is created and before the pager adds it,
                    // so it is already in place when onViewCreated sends the request.
                    fragment.goodsBrandCode = CURRENCY_CODE[position].code
                    return fragment
                }

                // The page count and page titles are both read from CURRENCY_CODE, so adding or
                // removing an entry adds or removes a tab; each position indexes that list
                // directly.
                override fun getCount(): Int {
                    return CURRENCY_CODE.size
                }

                override fun getPageTitle(position: Int): CharSequence? {
                    return CURRENCY_CODE[position].title
                }
            }
        // This runs after the adapter is assigned, so the TabLayout builds one tab for each page
        // and uses the text from getPageTitle.
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
    }

    class ItemFragment : BaseFragment() {

        private lateinit var adapter: GoodsAdapter
        private lateinit var loadData: LoadData<StoreGoodsEntity>
        public var goodsBrandCode: String by ArgumentAttr("")

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            return inflater.inflate(R.layout.fragment_goods_currency, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // Order matters here: initRequest hands the lateinit adapter to the listener, so
            // initView must assign it first.
            initView()
            initRequest()
        }

        private fun initRequest() {
            loadData = LoadData<StoreGoodsEntity>(Api.GoodsListForCurrency, this)
            loadData._setOnLoadingListener(SimpleListRequestListener(view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), loadData, adapter))
            // This first request filters the list by this tab's brand code; later pages go through
            // the listener with the same loadData.
            loadData._refreshData("goodsBrandCode" to goodsBrandCode)
        }

        private fun initView() {
            adapter = GoodsAdapter(activity!!)
            view!!.findViewById<_RecyclerView>(R.id.recyclerView).adapter = adapter
        }
    }
}
