/*
 * Shows a tabbed list of codes for one id, which arrives in the Constant.EXTRA_STRING_ID extra. A
 * ViewPager adapter creates one ItemFragment per tab and gives each the id and that tab's status
 * filter. TabLayout takes its tab titles from the adapter's getPageTitle. Each fragment builds its
 * list adapter first, then a Api.CouponConvertList loader. A SimpleListRequestListener links the
 * loader to the refresh layout and the adapter. The loader's parameters are bonusId and status.
 * Loading starts through the refresh layout's autoRefresh when a page first becomes visible or is
 * shown again.
 */
package com.belravex.store.ui.active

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
import com.belravex.store.entity.active.CouponConvertEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._Systems

@Deprecated("没有此页面")
class CouponConvertListActivity : BaseActivity() {

    /**
     * Set in onCreate before initView, which copies it into each fragment.
     */
    private lateinit var id: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon_convert_list)
        // The Constant.EXTRA_STRING_ID extra is required; a missing value throws here.
        id = intent.getStringExtra(Constant.EXTRA_STRING_ID)!!
        initView()
    }

    fun initView() {
        findViewById<ViewPager>(R.id.viewPager).adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            val names = arrayListOf("全部", "未领取", "未使用", "已使用", "已过期")
            // Called only for pages the adapter does not yet hold. Each page gets a new fragment
            // carrying the activity's id.
            override fun getItem(position: Int): Fragment {
                val fragment = ItemFragment().apply {
                    this.id = this@CouponConvertListActivity.id
                }
                // Maps position to status. For example, position 2 gives "UN_USE", and position 0
                // leaves status null. getCount limits positions to 0 to 4, so every reachable
                // position has a branch.
                when (position) {
                    0 -> {
                        fragment.status = null
                    }
                    1 -> {
                        fragment.status = "UN_CHANGE"
                    }
                    2 -> {
                        fragment.status = "UN_USE"
                    }
                    3 -> {
                        fragment.status = "USED"
                    }
                    4 -> {
                        fragment.status = "EXPIRED"
                    }
                }
                return fragment
            }

            // The page count comes from names. A new tab needs both a title here and a branch in
            // getItem, or its status stays null.
            override fun getCount(): Int = names.size

            override fun getPageTitle(position: Int): CharSequence? {
                return names[position]
            }
        }

        findViewById<TabLayout>(R.id.tabLayout)
            .setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
    }

    /**
     * A nested class, not an inner one, so it holds no reference to the activity. Everything it
     * needs comes from its argument-backed properties.
     */
    class ItemFragment : BaseFragment() {

        // Getter renamed so it does not clash with Fragment.getId()
        @get:JvmName("getId_2")
        var id: String? by ArgumentAttr(null)
        /**
         * Null for the first tab; sent unchanged as the "status" request parameter. Both are kept
         * in the arguments, so a fragment the FragmentManager restores still has them.
         */
        var status: String? by ArgumentAttr(null)
        private lateinit var loadData: LoadData<CouponConvertEntity>
        /**
         * Created in initView. initRequest then passes it to the list listener, so initView must
         * run first.
         */
        private lateinit var adapter: _BaseRecyclerAdapter<CouponConvertEntity.Item>

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            return inflater.inflate(R.layout.fragment_coupon_convert_list, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            initView()
            initRequest()
        }

        private fun initView() {
            adapter = object : BaseRecyclerAdapter<CouponConvertEntity.Item>(R.layout.item_list_coupon_convert) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, item: CouponConvertEntity.Item) {
                    holder.getView<TextView>(R.id.tv_code).text = item.code
                    // isSelected is true for the two finished states (EXPIRED, USED) and false for
                    // the two pending ones. A null status becomes "" and, like any other unlisted
                    // value, leaves tv_status unchanged.
                    when (item.status ?: "") {
                        "EXPIRED" -> {
                            holder.getView<TextView>(R.id.tv_status).isSelected = true
                            holder.getView<TextView>(R.id.tv_status).text = "已过期"
                        }
                        "UN_CHANGE" -> {
                            holder.getView<TextView>(R.id.tv_status).isSelected = false
                            holder.getView<TextView>(R.id.tv_status).text = "未领取"
                        }
                        "UN_USE" -> {
                            holder.getView<TextView>(R.id.tv_status).isSelected = false
                            holder.getView<TextView>(R.id.tv_status).text = "未使用"
                        }
                        "USED" -> {
                            holder.getView<TextView>(R.id.tv_status).isSelected = true
                            holder.getView<TextView>(R.id.tv_status).text = "已使用"
                        }
                    }

                    holder.getView<TextView>(R.id.tv_copy).setOnClickListener {
                        // Copies only a non-blank code, and reports success only then.
                        if (!item.code.isNullOrBlank()) {
                            _Systems.copy(activity!!, item.code)
                            showToast("复制成功")
                        }
                    }
                }
            }

            // Safe to use requireView here because the only caller is onViewCreated, which runs
            // after the view exists.
            requireView().findViewById<RecyclerView>(R.id.recyclerView).let {
                it.adapter = adapter
            }
        }

        fun initRequest() {
            loadData = LoadData(
                Api.CouponConvertList,
                this
            )
            loadData._setOnLoadingListener(
                SimpleListRequestListener(
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout),
                    loadData,
                    adapter
                )
            )

            // The parameters are only stored here. The request itself goes out when autoRefresh
            // triggers the refresh layout. status may be null for the first tab.
            loadData._setRequestParams(
                "bonusId" to id,
                "status" to status
            )
        }

        /**
         * Refreshes each time the page becomes visible, as long as its view exists. The null check
         * skips visibility hints that arrive before onCreateView.
         */
        override fun setUserVisibleHint(isVisibleToUser: Boolean) {
            super.setUserVisibleHint(isVisibleToUser)
            if (isVisibleToUser && view != null) {
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
            }
        }

        /**
         * Starts the first load for this page through the same autoRefresh path used by
         * setUserVisibleHint.
         */
        override fun __onFragmentFirstVisible() {
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
        }
    }
}
