/*
 * Lists goods matching a keyword, with a search box to change it and a sales sort toggle. The
 * keyword comes from the "data" extra and drives the first load, while the box is prefilled from
 * Intent.EXTRA_TITLE, so the two can differ until the user searches. A keyboard search and the
 * search button end in the same onClick branch, and each refresh sends the keyword, trade type and
 * sort fields together.
 */
package com.belravex.store.ui.goods

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import com.belravex.store.R
import com.belravex.store.adapter.GoodsAdapter
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.goods.GoodsEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.utils._EditTexts
import kotlinx.android.synthetic.main.activity_search_goods_result.*

class GoodsSearchResultActivity : BaseActivity() {
    private lateinit var keyword: String // 搜索关键字
    private lateinit var loadData: LoadData<GoodsEntity>
    private lateinit var adapter: _BaseRecyclerAdapter<GoodsEntity.Item>
    private var orderField: String? = null
    private var orderType: String? = null // ASC-升序 DESC-降序
    private var tradeMode: String?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_goods_result)
        // Throws if the "data" extra is absent; the keyword is a lateinit that the first request
        // needs.
        keyword = intent.getStringExtra("data")!!
        edit_search.setText(intent?.getStringExtra(Intent.EXTRA_TITLE))
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.GoodsListForType, this)
        loadData._setOnLoadingListener(SimpleListRequestListener(smartRefreshLayout, loadData, adapter))
        refreshData()
    }

    private fun initView() {
        layout_default.setOnClickListener(this)
        tv_sales.setOnClickListener(this)
        tv_search.setOnClickListener(this)
        adapter = GoodsAdapter(this, R.layout.layout_empty)
        recyclerViewGoods.adapter = adapter
        edit_search.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH)
                // Routes the keyboard search through the button, so both paths share the same
                // keyword update and keyboard hiding.
                tv_search.performClick()
            false
        }
    }

    // Sort and keyword persist between calls, so a new search keeps the current sales order and a
    // sort change keeps the keyword.
    fun refreshData() {
        loadData._refreshData("search" to keyword, "tradeType" to tradeMode, "orderField" to orderField, "orderType" to orderType)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.layout_default -> {
                tv_sales.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_sort_default, 0)
                tv_sales.isSelected = false
                orderField = null
                orderType = null
                refreshData()
            }
            R.id.tv_search -> {
                // Takes the text exactly as typed, blank included, and leaves the current sort in
                // place.
                keyword = edit_search.text.toString()
                _EditTexts.hideInputMethod(this)
                refreshData()
            }
            R.id.tv_sales -> {
                // Taps are ignored while a load is running, so the arrow and the request stay in
                // step.
                if (loadData._isLoading()) return
                // First tap sorts by sales ascending, second descending; both set orderField, and
                // the default tab clears both back to null.
                tv_sales.isSelected = !tv_sales.isSelected
                if (tv_sales.isSelected) {
                    tv_sales.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_sort_up, 0)
                    orderField = "sale_number"
                    orderType = "ASC"
                } else {
                    tv_sales.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_sort_down, 0)
                    orderField = "sale_number"
                    orderType = "DESC"
                }
                refreshData()
            }
        }
    }
}
