/*
 * Shows a paged list of members that the server filters and sorts. The filter state is kept in the
 * activity's nullable fields. onCreate copies launch extras into those fields, initView wires the
 * tabs, search box, sort buttons and adapter, and initRequest creates the two loaders and starts
 * the first load. Every filter change writes a field and then calls refreshData, which sends the
 * whole current set of fields to Api.MemberList. A second loader fetches the selectable goods when
 * asked and feeds a selection dialog, whose choice becomes the goods filter.
 */
package com.belravex.store.ui.store

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import com.belravex.store.Constant
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.tabs.TabLayout
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.member.MemberGoodsEntity
import com.belravex.store.entity.member.MemberListEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.utils.DialogUtils
import com.belravex.store.utils.emptyToShow
import com.belravex.store.utils.refererUrl
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Intents
import com.zhusx.core.widget._CleanableEditText
import com.zhusx.core.widget.view._RecyclerView
import org.jetbrains.anko.startActivity

class MemberListActivity : BaseActivity() {
    /**
     * Goods filter code. It comes from the launch extra and is replaced or cleared by the goods
     * selection dialog callback.
     */
    private var goodsCodeSale: String? = null
    /**
     * Holds "0", "1" or "2", mirroring the selected tab position. It stays null if the launch
     * index is outside 0..2.
     */
    private var hasOrder: String? = null
    /**
     * 列表排序字段：
     * 最后访问时间 latelyVisitTime
     * 最后下单时间 latelyOrderTime
     * 排序有两种状态 正序 反序
     */
    private var sortField: String? = null
    /**
     * Holds "asc" or "desc", taken from the tapped sort button's toggled selected state. It stays
     * null until a sort button is first tapped.
     */
    private var sortType: String? = null
    private var keyword: String? = null
    /**
     * Copied once from the EXTRA_MODE extra and sent unchanged with every list request.
     */
    private var todayUserType: String? = null
    private var endTime: String? = null
    private var startTime: String? = null
    /**
     * Used only as the initial text of tv_search; it is never sent with requests.
     */
    private var goodsName: String? = null

    /**
     * Launch tab index from EXTRA_INDEX, defaulting to 0. initView handles only the values 0, 1
     * and 2.
     */
    private var index = 0
    private lateinit var loadData: LoadData<MemberListEntity>
    private lateinit var goodsData: LoadData<List<MemberGoodsEntity>>
    private lateinit var adapter: _BaseRecyclerAdapter<MemberListEntity.Item>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member_list)
        goodsCodeSale = intent?.getStringExtra(Constant.EXTRA_CODE)
        goodsName = intent?.getStringExtra("data")
        todayUserType = intent?.getStringExtra(Constant.EXTRA_MODE)
        index = intent?.getIntExtra(Constant.EXTRA_INDEX, 0) ?: 0
        startTime = intent?.getStringExtra("startTime")
        endTime = intent?.getStringExtra("endTime")
        // initView must run first: it assigns the lateinit adapter, which initRequest passes into
        // SimpleListRequestListener, so reversing the order would throw on the uninitialized
        // property.
        initView()
        initRequest()
    }

    private fun initRequest() {
        goodsData = LoadData(Api.MemberGoods, this)
        goodsData._setOnLoadingListener(object : SimpleProgressRequestListener<List<MemberGoodsEntity>>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<MemberGoodsEntity>>) {
                // A null or empty goods list only shows a toast and opens no dialog.
                if (result.data.isNullOrEmpty()) {
                    showToast("暂无可选商品")
                } else {
                    // The dialog receives the current code so it can reflect the existing choice.
                    // A null selection clears both the label and the filter, while a non-null one
                    // sets both; either way the list reloads.
                    DialogUtils.showSelectGoods(this@MemberListActivity, this@MemberListActivity.goodsCodeSale, result.data) {
                        if (it == null) {
                            findViewById<TextView>(R.id.tv_search).text = ""
                            goodsCodeSale = null
                            refreshData()
                        } else {
                            findViewById<TextView>(R.id.tv_search).text = it.goodsName
                            goodsCodeSale = it.goodsCodeSale
                            refreshData()
                        }
                    }
                }
            }
        })
        loadData = LoadData<MemberListEntity>(Api.MemberList, this@MemberListActivity)
        loadData._setOnLoadingListener(
                SimpleListRequestListener(
                        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout),
                        loadData,
                        adapter
                )
        )
        // First load. It happens here rather than in initView because loadData only exists from
        // this point on.
        refreshData()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_search).setText(goodsName)
        // The tab is selected before the tab listener is registered further down, so this
        // selection cannot call refreshData while loadData is still uninitialized.
        when (index) {
            0 -> {
                hasOrder = "0"
                findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)?.select()
            }
            1 -> {
                hasOrder = "1"
                findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)?.select()
            }
            2 -> {
                hasOrder = "2"
                findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)?.select()
            }
        }
        findViewById<TextView>(R.id.tv_search).setOnClickListener(this)
        findViewById<RadioButton>(R.id.tv_lastRequestDate).setOnClickListener(this)
        findViewById<RadioButton>(R.id.tv_lastBuyDate).setOnClickListener(this)
        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) = Unit
            override fun onTabUnselected(tab: TabLayout.Tab) = Unit
            override fun onTabSelected(tab: TabLayout.Tab) {
                when (tab.position) {
                    0 -> {
                        hasOrder = "0"
                        refreshData()
                    }
                    1 -> {
                        hasOrder = "1"
                        refreshData()
                    }
                    2 -> {
                        hasOrder = "2"
                        refreshData()
                    }
                }
            }
        })
        findViewById<_CleanableEditText>(R.id.edit_search).setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                keyword = findViewById<_CleanableEditText>(R.id.edit_search).text.toString()
                refreshData()
            }
            false
        })
        findViewById<_CleanableEditText>(R.id.edit_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = Unit

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // This reloads only when the box becomes empty while a keyword is active. For
                // example, clearing "abc" after a search resets the keyword and reloads, but
                // clearing text that was never searched does nothing.
                if (s.isNullOrEmpty() && !keyword.isNullOrEmpty()) {
                    keyword = null
                    refreshData()
                }
            }
        })
        // Row binder for members. Views are recycled, so every branch below sets state explicitly
        // rather than relying on defaults.
        adapter = object : _BaseRecyclerAdapter<MemberListEntity.Item>(R.layout.item_list_member) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: MemberListEntity.Item) {
                val iv_header = holder.getView<ImageView>(R.id.iv_header)
                // The avatar is circle-cropped, and ic_default_header is shown while it loads and
                // if loading fails.
                Glide.with(iv_header).load(refererUrl(item.headUrl))
                        .apply(RequestOptions.bitmapTransform(CircleCrop()).error(R.drawable.ic_default_header).placeholder(R.drawable.ic_default_header))
                        .into(iv_header)
                holder.getView<TextView>(R.id.tv_name).setText(item.nickname)
                // Both date fields go through emptyToShow with "无" as the argument.
                holder.getView<TextView>(R.id.tv_lastRequestDate).setText(item.latelyVisitTimeStr.emptyToShow("无"))
                holder.getView<TextView>(R.id.tv_lastBuyDate).setText(item.latelyOrderTimeStr.emptyToShow("无"))
                // Visibility is set in both branches, so a recycled row that showed a phone icon
                // gets it hidden for a member without a phone. The dial action runs only after the
                // user confirms the dialog.
                if (item.phone.isNullOrEmpty()) {
                    holder.getView<View>(R.id.iv_phone).visibility = View.GONE
                }else{
                    holder.getView<View>(R.id.iv_phone).visibility = View.VISIBLE
                    holder.getView<View>(R.id.iv_phone).setOnClickListener {
                        DialogUtils.showConfirmDialog(this@MemberListActivity,"拨打 ${item.phone} 吗？","", btn = "拨打",callback = {
                            _Intents.dialPhone(this@MemberListActivity,item.phone)
                        })
                    }
                }
                // Opens the member detail screen, passing the row's id under EXTRA_STRING_ID.
                holder.rootView.setOnClickListener {
                    startActivity<MemberInfoActivity>(Constant.EXTRA_STRING_ID to item.id)
                }
            }

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty_text
            }

        }
        findViewById<_RecyclerView>(R.id.recyclerView).setAdapter(adapter)
    }

    /**
     * Sends all filter fields on every call, so the latest values of every field take effect
     * together. The keyword is sent under the key "queryObj".
     */
    internal fun refreshData() {
        loadData._refreshDataWithQueue("goodsCodeSale" to goodsCodeSale,
                "hasOrder" to hasOrder,
                "sortField" to sortField,
                "sortType" to sortType,
                "queryObj" to keyword,
                "timeStart" to startTime,
                "timeEnd" to endTime,
                "todayUserType" to todayUserType
        )
    }

    /**
     * The sort buttons set a shared sortField and a single sortType. Only the tapped button's
     * selected state decides the direction; the other button's state is left untouched.
     */
    override fun onClick(v: View) {
        when (v.id) {
            // Tapping the goods label fetches the goods list; its result opens the selection
            // dialog in initRequest's listener.
            R.id.tv_search -> goodsData._requestCache()
            R.id.tv_lastRequestDate -> {
                sortField = "latelyVisitTime"
                // Flips the selected state on each tap. Starting unselected, the first tap gives
                // selected and "desc", and the second gives unselected and "asc".
                findViewById<RadioButton>(R.id.tv_lastRequestDate).isSelected = !(findViewById<RadioButton>(R.id.tv_lastRequestDate).isSelected)
                if (findViewById<RadioButton>(R.id.tv_lastRequestDate).isSelected) {
                    sortType = "desc"
                } else {
                    sortType = "asc"
                }
                refreshData()
            }
            R.id.tv_lastBuyDate -> {
                // Same toggle as the visit-time button, but it sorts by order time.
                sortField = "latelyOrderTime"
                findViewById<RadioButton>(R.id.tv_lastBuyDate).isSelected = !(findViewById<RadioButton>(R.id.tv_lastBuyDate).isSelected)
                if (findViewById<RadioButton>(R.id.tv_lastBuyDate).isSelected) {
                    sortType = "desc"
                } else {
                    sortType = "asc"
                }
                refreshData()
            }
        }
    }
}
