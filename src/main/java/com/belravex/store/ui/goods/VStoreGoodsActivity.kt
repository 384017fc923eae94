/*
 * Lists store goods in a refreshable list, with a search box, a share action for each item and a
 * link to the goods detail screen. initView builds the adapter and the search handling.
 * initRequest connects LoadData for Api.GoodsListForVStore to the refresh layout and the adapter,
 * and onCreate then calls autoRefresh. A search stores the query in searchKey, and refreshData
 * sends it together with the sort and trade fields.
 */
package com.belravex.store.ui.goods

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import com.belravex.store.Constant
import com.bumptech.glide.Glide
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.goods.StoreGoodsEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.belravex.store.utils.*
import com.belravex.store.widget.dialog.ShareGoodsDialog
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._Span

class VStoreGoodsActivity : BaseActivity() {

    private lateinit var adapter: _BaseRecyclerAdapter<StoreGoodsEntity.Item>
    private lateinit var loadData: LoadData<StoreGoodsEntity>
    private var searchKey: String? = null
    private var tradeMode: String? = null
    private var orderField: String? = null
    private var sort: String? = null
    /**
     * Created on the first share tap and reused after that, with the tapped item's data set on
     * each tap.
     */
    private var shareDialog: ShareGoodsDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vstore_goods)

        initView()
        initRequest()
        // Called last, after initRequest has set up loadData and its listener.
        findSrl(R.id.smartRefreshLayout).autoRefresh()
    }


    private fun initView() {
        findTv(R.id.tv_search).setOnClickListener(this)
        adapter = object : _BaseRecyclerAdapter<StoreGoodsEntity.Item>(R.layout.item_list_vstore_goods) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: StoreGoodsEntity.Item) {

                val iv_image = holder.getView<ImageView>(R.id.iv_image)
                Glide.with(iv_image).load(item.goodsSalePictureUrl.refererUrl()).into(iv_image)
                holder.getView<TextView>(R.id.tv_name).text = item.goodsNameSale
                holder.getView<TextView>(R.id.tv_price).text = "¥${item.salePrice}"
                holder.getView<TextView>(R.id.tv_tax).text = "¥${item.taxes}"
                val price = item.salePrice.orEmpty().toDoubleOrNull() ?: 0.0
                // Each branch sets all four views explicitly, because a recycled holder may still
                // show the previous item's state.
                if (price == 0.0) {
                    //暂无价格
                    holder.getView<View>(R.id.iv_stock).visibility = View.VISIBLE
                    holder.getView<View>(R.id.tv_stock).visibility = View.VISIBLE
                    holder.getView<View>(R.id.layout_price).visibility = View.GONE
                    holder.getView<View>(R.id.layout_tools).visibility = View.GONE
                } else {
                    holder.getView<View>(R.id.iv_stock).visibility = View.GONE
                    holder.getView<View>(R.id.tv_stock).visibility = View.GONE
                    holder.getView<View>(R.id.layout_price).visibility = View.VISIBLE
                    holder.getView<View>(R.id.layout_tools).visibility = View.VISIBLE
                }
                // The profit value is appended after a fixed prefix, and the builder applies bold
                // style and size 15 before build().
                holder.getView<TextView>(R.id.tv_earnings).text = _Span.newSpan("分享赚 ¥ ")
                        .append("${item.profit}")
                        .setStyle(Typeface.BOLD).setTextSize(15).build()
                holder.getView<View>(R.id.layout_share).onClick {
                    if (shareDialog == null) {
                        shareDialog = ShareGoodsDialog(this@VStoreGoodsActivity)
                    }
                    // The dialog gets the name, the price with null mapped to empty, the unit, the
                    // picture URL, the goods code and the profit of the item bound to this row.
                    shareDialog!!.setData(item.goodsNameSale, item.salePrice.orEmpty(), item.basicUnit, item.goodsSalePictureUrl, item.goodsCodeSale, item.profit)
                    shareDialog!!.requestShow()
                }
                //跳转商品详情
                holder.rootView.onClick {
                    // Passes the goods code to the detail screen as EXTRA_STRING_ID.
                    startActivity(GoodsDetailForStoreActivity::class.java, Constant.EXTRA_STRING_ID to item.goodsCodeSale)
                }
            }
        }
        findRv(R.id.recyclerView).adapter = adapter
        findEdt(R.id.edit_search).setOnEditorActionListener { tv, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                findTv(R.id.tv_search).performClick()
            }
            return@setOnEditorActionListener false
        }

    }


    private fun initRequest() {
        loadData = LoadData(Api.GoodsListForVStore, this@VStoreGoodsActivity)
        loadData._setOnLoadingListener(SimpleListRequestListener(findSrl(R.id.smartRefreshLayout), loadData, adapter))
        // No parameters are passed here; search and sort values are sent only through refreshData.
        loadData._setRequestParams()
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_search -> {
                val searchStr = findEdt(R.id.edit_search).text.toString()
                // Blank text clears searchKey, so a blank submission still calls refreshData, just
                // without a search term.
                searchKey = if (searchStr.isNullOrBlank()) null else searchStr
                refreshData()
            }
        }
    }

    private fun refreshData() {
        // The parameter keys differ from the field names: tradeMode is sent as tradeType and sort
        // as orderType.
        loadData._refreshData("orderField" to orderField, "tradeType" to tradeMode, "orderType" to sort,
                "search" to searchKey)
    }


}
