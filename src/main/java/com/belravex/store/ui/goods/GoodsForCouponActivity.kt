/*
 * Shows the goods that a coupon can be used on, as a refreshable list filtered by the coupon id
 * passed in. onCreate reads both extras, then initView builds the adapter before initRequest hands
 * it to the list listener and fires the first load. The search text and the sales sort are kept in
 * fields, and every refresh sends all of them together, so changing one keeps the others.
 */
package com.belravex.store.ui.goods

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import com.belravex.store.Constant
import com.belravex.store.R
import com.belravex.store.adapter.GoodsAdapter
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.goods.GoodsEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.zhusx.core.adapter._BaseRecyclerAdapter
import kotlinx.android.synthetic.main.activity_coupon_goods.*

class GoodsForCouponActivity : BaseActivity() {
    private lateinit var bonusId: String
    private lateinit var loadData: LoadData<GoodsEntity>
    private lateinit var adapter: _BaseRecyclerAdapter<GoodsEntity.Item>
    private var orderField: String? = null
    // Stays null, together with orderField, for the server's default order; only the sales toggle
    // sets it.
    private var sort: String? = null // ASC-升序 DESC-降序
    private var searchKey: String? = null // 搜索
    private lateinit var couponDesc: String // 优惠卷描述
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon_goods)
        // Both extras are required; the `!!` throws if Constant.EXTRA_STRING_ID or "data" is missing.
        bonusId = intent.getStringExtra(Constant.EXTRA_STRING_ID)!!
        couponDesc = intent.getStringExtra("data")!!
        initView()
        initRequest()
    }

    // Must run after initView, because the listener takes the adapter, which is a lateinit
    // assigned there.
    private fun initRequest() {
        loadData = LoadData(Api.GoodsListForCoupon, this)
        loadData._setOnLoadingListener(SimpleListRequestListener(smartRefreshLayout, loadData, adapter))
        refreshData()
    }

    private fun initView() {
        layout_default.setOnClickListener(this)
        tv_sales.setOnClickListener(this)
        tv_desc.text = "以下商品可使用:$couponDesc"
        adapter = GoodsAdapter(this,R.layout.layout_empty)
        recyclerView.adapter = adapter
        //搜索
        edit_search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH){
                // Blank input becomes null, so clearing the box and searching drops the search
                // term instead of sending spaces.
                searchKey =  edit_search.text.toString().takeIf { it.isNotBlank() }
                refreshData()
            }
            // Returning false leaves the action unconsumed, so the keyboard's own handling still
            // runs.
            false
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.layout_default -> {
                tv_sales.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_sort_default, 0)
                tv_sales.isSelected = false
                orderField = null
                sort = null
                refreshData()
            }
            R.id.tv_sales -> {
                // Taps are ignored while a load is in flight, so the arrow icon and the sort never
                // change mid-request.
                if (loadData._isLoading()) return
                // First tap selects and sorts ascending, the next deselects and sorts descending;
                // the default tab resets the icon and clears both fields.
                tv_sales.isSelected = !tv_sales.isSelected
                if (tv_sales.isSelected) {
                    tv_sales.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_sort_up, 0)
                    sort = "ASC"
                } else {
                    tv_sales.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_sort_down, 0)
                    sort = "DESC"
                }
                orderField = "sale_number"
                refreshData()
            }
        }
    }

    private fun refreshData() {
        // Sends all four filters each time; for example, after searching "tea" and one sales tap,
        // the request carries search=tea, orderField=sale_number and orderType=ASC.
        loadData._refreshData("bonusId" to bonusId, "orderField" to orderField, "orderType" to sort, "search" to searchKey)
    }
}
