/*
 * Lets the user pick goods from a paged, searchable list and returns the picks to the caller as
 * JSON. Any prior picks arrive in the "data" extra, are keyed by id in selectedItems, and stay
 * checked as pages load. Search text and the trade-mode popup set the two filter fields, and each
 * change reloads the list through loadData. Confirm serializes the map back into a "data" extra in
 * the same list format, so a caller can pass the result straight back in.
 */
package com.belravex.store.ui.active

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.internal.`$Gson$Types`
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.goods.StoreGoodsEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.belravex.store.utils.refererUrl
import com.belravex.store.widget.dialog.TradeModePopupWindow
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder

import kotlinx.android.synthetic.main.activity_goods_select.*

//选择商品
@kotlin.Deprecated("\u6ca1\u6709\u6b64\u9875\u9762")
class GoodsSelectActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_select)

        // A missing or blank extra means nothing is preselected; otherwise it must be a JSON array
        // of items, read as an ArrayList of Item.
        val json = intent.getStringExtra("data")
        val list: List<StoreGoodsEntity.Item>? = if (json != null && !json.isBlank()) {
            val type =
                `$Gson$Types`.newParameterizedTypeWithOwner(null, ArrayList::class.java, StoreGoodsEntity.Item::class.java)
            Gson().fromJson(json, type)
        } else null
        if (list != null) {
            list.forEach {
                // Keying by id collapses duplicate entries, so the last one with a given id wins.
                selectedItems[it.id] = it
            }
        }

        // initView must run first because initRequest hands the adapter to the list listener, and
        // reading the lateinit adapter before it is set throws.
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData<StoreGoodsEntity>(Api.GoodsListForVStore, this).apply {
            _setOnLoadingListener(SimpleListRequestListener(smartRefreshLayout, this, adapter))
            _setRequestParams()
        }
        // The first page is not requested directly here; the load starts through the refresh
        // layout's auto refresh.
        smartRefreshLayout.autoRefresh()
    }

    private val selectedItems = mutableMapOf<String, StoreGoodsEntity.Item>()  //已选中的项目
    private lateinit var loadData: LoadData<StoreGoodsEntity>
    private lateinit var adapter: _BaseRecyclerAdapter<StoreGoodsEntity.Item>

    private var tradeMode: String? = null //贸易模式
    private var searchKey: String? = null //搜索关键字
    private lateinit var popup: TradeModePopupWindow

    private fun initView() {
        //点击全选按钮
        tv_select.setOnClickListener(this)
        //点击返回按钮
        tv_return.setOnClickListener(this)
        //确定按钮
        tv_confirm.setOnClickListener(this)
        //默认按钮
        layout_default.setOnClickListener(this)
        //模式筛选按钮
        layout_mode.setOnClickListener(this)

        //列表
        adapter = object : _BaseRecyclerAdapter<StoreGoodsEntity.Item>(R.layout.item_list_goods_select) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, model: StoreGoodsEntity.Item) {
                val iv_image = holder.getView<ImageView>(R.id.iv_image)
                val imageUrl = refererUrl(model.goodsSalePictureUrl)
                Glide.with(iv_image).load(imageUrl).into(iv_image)
                holder.getView<TextView>(R.id.tv_name).text = model.goodsNameSale
                holder.getView<TextView>(R.id.tv_price).text = "\u00a5${model.salePrice}"
                holder.getView<TextView>(R.id.tv_tax).text = "\u00a5${model.taxes}"
                holder.getView<TextView>(R.id.tv_earnings).text = "\u00a5${model.profit}"
                val type = model.tradeType ?: ""
                if (type == "0" || type == "3") {
                    //一般贸易和快件直邮不显示进关税
                    holder.getView<View>(R.id.layout_tax).visibility = View.INVISIBLE
                } else {
                    holder.getView<View>(R.id.layout_tax).visibility = View.VISIBLE
                }

                val iv_check = holder.getView<ImageView>(R.id.iv_check)
                // The check state comes from the map on every bind, so recycled rows and newly
                // loaded pages show the right state.
                iv_check.isSelected = selectedItems.containsKey(model.id)
                holder.getView<View>(R.id.iv_check).setOnClickListener {
                    if (iv_check.isSelected) {
                        selectedItems.remove(model.id)
                        // Unchecking any single row also turns off the select-all toggle, since
                        // not every item is selected any more.
                        tv_select.isSelected = false
                    } else {
                        selectedItems.put(model.id, model)
                    }
                    // The view is flipped after the map update, so the map and the icon agree
                    // again.
                    iv_check.isSelected = !iv_check.isSelected
                }
            }
        }
        recyclerView.adapter = adapter

        //搜索
        edit_query.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val key = edit_query.text.toString()
                // Blank input clears the filter instead of searching for whitespace.
                searchKey = if (key.isBlank()) null else key
                refreshData()
            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs.
            false
        }

        popup = TradeModePopupWindow(this)
        // Popup indexes 1, 2 and 3 map to trade codes "0", "1" and "3"; index 0 clears the filter.
        // Any other index does nothing.
        popup._setOnCallBackListener { index, _ ->
            when (index) {
                0 -> {
                    tradeMode = null
                    tv_mode.text = "\u5168\u90e8"
                    refreshData()
                }
                1 -> {
                    tradeMode = "0"
                    tv_mode.text = "\u4e00\u822c\u8d38\u6613"
                    refreshData()
                }
                2 -> {
                    tradeMode = "1"
                    tv_mode.text = "\u4fdd\u7a0e\u8d38\u6613"
                    refreshData()
                }
                3 -> {
                    tradeMode = "3"
                    tv_mode.text = "\u5feb\u4ef6\u76f4\u90ae"
                    refreshData()
                }
            }
        }
    }

    private fun refreshData() {
        // Both filters go with every reload, so changing one keeps the other; a null value stands
        // for no filter.
        loadData._refreshData("tradeType" to tradeMode, "search" to searchKey)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_select -> {
                tv_select.isSelected = !tv_select.isSelected
                if (tv_select.isSelected) {
                    // Select-all adds only the items loaded so far, not pages yet to load.
                    adapter.listData.forEach {
                        selectedItems[it.id] = it
                    }
                } else {
                    // Clearing also drops preselected items that are not in the loaded list.
                    selectedItems.clear()
                }
                adapter.notifyDataSetChanged()
            }
            R.id.tv_confirm -> {
                val intent = Intent()
                // mutableMapOf keeps insertion order, so the returned list is in the order items
                // were first picked or passed in.
                intent.putExtra("data", Gson().toJson(selectedItems.values.toList()))
                setResult(RESULT_OK, intent)
                finish()
            }
            R.id.layout_mode -> {
                popup.showAsDropDown(layout_mode, 0, 0, Gravity.TOP)
            }
            R.id.layout_default -> {
                // Unlike popup index 0, this resets only the trade mode and keeps the current
                // search key.
                tradeMode = null
                tv_mode.text = "\u5168\u90e8"
                refreshData()
            }
            R.id.tv_return -> finish()
        }
    }
}
