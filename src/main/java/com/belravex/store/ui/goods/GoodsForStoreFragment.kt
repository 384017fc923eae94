/*
 * Shows a store's goods in a pull-to-refresh list that can be filtered by trade mode, searched and
 * sorted by sales, with per-row actions to shelve off, recommend, change price, share or open
 * details. onViewCreated runs initView before initRequest because the list request's listener
 * takes the adapter, and only then starts the first refresh. The query choices live in four
 * fields, and refreshData sends all of them on every reload. A batch mode, held in isEditMode and
 * read on every bind, turns row clicks into check toggles and enables bulk price change and
 * shelf-off for the checked items. Price results come back from ChangePriceActivity or
 * ChangePriceDialog, and notifyRefresh merges them into the loaded items.
 */
package com.belravex.store.ui.goods

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belravex.store.Constant
import com.google.gson.Gson
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseFragment
import com.belravex.store.entity.goods.ChangeEntity
import com.belravex.store.entity.goods.StoreGoodsEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.utils.WxUtils
import com.belravex.store.utils.refererUrl
import com.belravex.store.utils.refreshDataForExtra
import com.belravex.store.widget.dialog.ChangePriceDialog
import com.belravex.store.widget.dialog.TradeModePopupWindow
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.widget.view._TextView

import com.bumptech.glide.Glide
import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONArray

@Deprecated("没有此页面")
class GoodsForStoreFragment : BaseFragment() {


    /**
     * Read by bindViewHolder on every bind, so each change to it in onClick is followed by
     * notifyDataSetChanged to re-lay all visible rows.
     */
    var isEditMode = false

    /**
     * These four are set in initView or initRequest; touching any of them before onViewCreated has
     * run throws an uninitialized-property error.
     */
    private lateinit var loadData: LoadData<StoreGoodsEntity>
    private lateinit var changeDialog: ChangePriceDialog
    private lateinit var adapter: _BaseRecyclerAdapter<StoreGoodsEntity.Item>
    private lateinit var popup: TradeModePopupWindow
    /**
     * Query state sent by refreshData; null means no choice is made. orderField and sort are set
     * together by the sales toggle and cleared together by the default tab.
     */
    private var orderField: String? = null
    private var sort: String? = null
    /**
     * Set only by the trade-mode popup: position 0 gives null, 1 gives "0", 2 gives "1" and 3
     * gives "3".
     */
    private var tradeMode: String? = null
    /**
     * Set from the search box, with blank input stored as null rather than as an empty string.
     */
    private var searchKey: String? = null
    /**
     * Requests for recommend, cancel-recommend and shelf-off. Each is sent with a JSON array of
     * goodsCodeSale values under the key "goodsCodeSaleList".
     */
    lateinit var recommendData: LoadData<Void>
    lateinit var recommendCancelData: LoadData<Void>
    lateinit var shelfOffData: LoadData<Void>


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_goods_vstore, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initRequest()
        // Runs last, once the adapter and all requests exist.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()

    }

    private fun initRequest() {
        // The adapter passed to the listener must already be built, which is why initView runs
        // first.
        loadData = LoadData(Api.GoodsListForVStore, this)
        loadData._setOnLoadingListener(SimpleListRequestListener(requireView().findViewById(R.id.smartRefreshLayout), loadData, adapter))
        loadData._setRequestParams()

        // The recommend and cancel listeners only show the server message; the row's own state is
        // flipped in the callbacks passed from bindViewHolder.
        recommendCancelData = LoadData(Api.VRecommendCancel, this)
        recommendCancelData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {

            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
            }
        })

        recommendData = LoadData(Api.VRecommend, this)
        recommendData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
            }
        })

        // After a shelf-off the whole list is reloaded with the current filters. This covers batch
        // shelf-off from onClick, which removes no rows by itself.
        shelfOffData = LoadData(Api.VShelfOff, this)
        shelfOffData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                refreshData()
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun initView() {
        // The fragment is the click listener for all of these, so they are handled by the when in
        // onClick.
        requireView().findViewById<TextView>(R.id.tv_batch).setOnClickListener(this)
        requireView().findViewById<_TextView>(R.id.tv_return).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_change).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_down).setOnClickListener(this)
        requireView().findViewById<_TextView>(R.id.tv_all).setOnClickListener(this)
        requireView().findViewById<_TextView>(R.id.tv_sales).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.layout_mode).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.toggleButton).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.layout_default).setOnClickListener(this)


        // Each row takes one of three looks: zero price (shown out of stock, actions disabled), a
        // price not yet set (a "go set" button), or a price already set (the detail block). The
        // tools bar is hidden in batch mode in every case.
        adapter = object : _BaseRecyclerAdapter<StoreGoodsEntity.Item>(R.layout.item_list_store_goods) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: StoreGoodsEntity.Item) {
                val ivImage = holder.getView<ImageView>(R.id.iv_image)
                Glide.with(ivImage)
                        .load(item.goodsSalePictureUrl.refererUrl())
                        .into(ivImage)

                holder.getView<TextView>(R.id.tv_name).text = item.goodsNameSale
                holder.getView<TextView>(R.id.tv_price).text = "¥${item.salePrice}"
                holder.getView<TextView>(R.id.tv_tax).text = "¥${item.taxes}"
                holder.getView<TextView>(R.id.tv_earnings).text = "¥${item.profit}"
                // The tax line is shown only when tradeType is exactly "1".
                if (item.tradeType == "1") {
                    holder.getView<View>(R.id.layout_tax).visibility = View.VISIBLE
                } else {
                    holder.getView<View>(R.id.layout_tax).visibility = View.GONE
                }
                // A null or non-numeric salePrice counts as 0.0, so a price of "abc" or a missing
                // price makes the row show as out of stock.
                if ((item.salePrice?.toDoubleOrNull() ?: 0.0) == 0.0) {//售价为0的时候显示断货
                    holder.getView<View>(R.id.iv_stock).visibility = View.VISIBLE
                    if (isEditMode) {
                        holder.getView<View>(R.id.layout_tools).visibility = View.GONE
                    } else {
                        holder.getView<View>(R.id.layout_tools).visibility = View.VISIBLE
                    }
                    holder.getView<View>(R.id.layout_stock).visibility = View.VISIBLE
                    holder.getView<View>(R.id.layout_detail).visibility = View.GONE
                    holder.getView<TextView>(R.id.tv_goSet).visibility = View.GONE
                    // Disabled views do not fire their click listeners, so the listeners set
                    // further down stay inert for these rows.
                    holder.getView<TextView>(R.id.tv_modify).isEnabled = false
                    holder.getView<TextView>(R.id.tv_share).isEnabled = false
                    holder.getView<TextView>(R.id.tv_recommend).isEnabled = false

                } else {//售价不为0的时候显示按钮
                    holder.getView<TextView>(R.id.tv_modify).isEnabled = true
                    holder.getView<TextView>(R.id.tv_share).isEnabled = true
                    holder.getView<TextView>(R.id.tv_recommend).isEnabled = true
                    if (!item.isChangePrice) {//没有设置改价
                        holder.getView<View>(R.id.layout_stock).visibility = View.GONE
                        holder.getView<View>(R.id.iv_stock).visibility = View.GONE
                        holder.getView<View>(R.id.layout_detail).visibility = View.GONE
                        holder.getView<TextView>(R.id.tv_goSet).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.tv_goSet).setOnClickListener {
                            // Opens the price editor without a current price type. Request code 22
                            // is not checked on return; only RESULT_OK matters.
                            startActivityForResult(AnkoInternals.createIntent(requireActivity(), ChangePriceActivity::class.java, arrayOf(Constant.EXTRA_STRING_ID to item.goodsCodeSale, Constant.EXTRA_TYPE to "MINA_SHOP")), 22)
                        }
                        // This block matches the one in the else branch below; both hide tools in
                        // batch mode and show them otherwise.
                        if (isEditMode) {
                            holder.getView<View>(R.id.layout_tools).visibility = View.GONE
                        } else {
                            holder.getView<View>(R.id.layout_tools).visibility = View.VISIBLE
                        }
                    } else {//设置了改价
                        if (isEditMode) {
                            holder.getView<View>(R.id.layout_tools).visibility = View.GONE
                        } else {
                            holder.getView<View>(R.id.layout_tools).visibility = View.VISIBLE
                        }
                        holder.getView<View>(R.id.layout_stock).visibility = View.GONE
                        holder.getView<View>(R.id.iv_stock).visibility = View.GONE
                        holder.getView<View>(R.id.layout_detail).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.tv_goSet).visibility = View.GONE
                    }
                }

                // Batch mode: a row click flips the item's isCheck and its check mark in place,
                // with no rebind.
                if (isEditMode) {
                    holder.getView<View>(R.id.iv_check).visibility = View.VISIBLE
                    holder.getView<View>(R.id.iv_check).isSelected = item.isCheck
                    holder.rootView.setOnClickListener {
                        item.isCheck = !item.isCheck
                        holder.getView<View>(R.id.iv_check).isSelected = item.isCheck
                        if (item.isCheck) {
                            // listData here is the adapter's own list. Select-all turns on only
                            // when no unchecked item is left. For example, with three items and
                            // two already checked, checking the third leaves the filter empty and
                            // selects all. Unchecking any item always clears select-all.
                            if (this.listData.filter { !it.isCheck }.isEmpty()) {
                                requireView().findViewById<_TextView>(R.id.tv_all).isSelected = true
                            }
                        } else {
                            requireView().findViewById<_TextView>(R.id.tv_all).isSelected = false
                        }
                    }
                } else {
                    // Listeners are set again on every bind because row views are recycled; each
                    // closure captures the item bound at that moment.
                    holder.getView<View>(R.id.iv_check).visibility = View.GONE
                    val tvDown = holder.getView<TextView>(R.id.tv_down)
                    tvDown.setOnClickListener {
                        val array = JSONArray()
                        array.put(item.goodsCodeSale)
                        // The callback drops this row from the adapter, and the shelf-off listener
                        // also reloads the list.
                        shelfOffData.refreshDataForExtra("goodsCodeSaleList" to array) {
                            _removeItemToUpdate(item)
                        }
                    }
                    val tvRecommend = holder.getView<TextView>(R.id.tv_recommend)
                    // The selected state mirrors item.isRecommend at bind time, and the click
                    // branches on it.
                    tvRecommend.isSelected = item.isRecommend
                    tvRecommend.setOnClickListener {
                        val array = JSONArray()
                        array.put(item.goodsCodeSale)
                        if (it.isSelected) {
                            recommendCancelData.refreshDataForExtra("goodsCodeSaleList" to array) {
                                // The model is updated as well as the view, so a later rebind
                                // shows the same state.
                                item.isRecommend = false
                                it.isSelected = false
                            }
                        } else {
                            recommendData.refreshDataForExtra("goodsCodeSaleList" to array) {
                                item.isRecommend = true
                                it.isSelected = true
                            }
                        }

                    }
                    val tvModify = holder.getView<TextView>(R.id.tv_modify)
                    tvModify.setOnClickListener {
                        // Unlike the "go set" button, this passes the item's current
                        // changePriceType under "data".
                        startActivityForResult(AnkoInternals.createIntent(requireActivity(), ChangePriceActivity::class.java, arrayOf(Constant.EXTRA_STRING_ID to item.goodsCodeSale, "data" to item.changePriceType, Constant.EXTRA_TYPE to "MINA_SHOP")), 22)
                    }
                    val tvShare = holder.getView<TextView>(R.id.tv_share)
                    tvShare.setOnClickListener {
                        WxUtils.shareToGoods(this@GoodsForStoreFragment.activity!!, item.goodsCodeSale, item.goodsSalePictureUrl, item.goodsNameSale, item.salePrice)
                    }
                    // Outside batch mode a row click opens the goods detail screen for this item's
                    // code.
                    holder.rootView.setOnClickListener { AnkoInternals.internalStartActivity(requireActivity(), GoodsDetailForStoreActivity::class.java, arrayOf(Constant.EXTRA_STRING_ID to item.goodsCodeSale)) }
                }

            }
        }
        val recyclerViewGoods = requireView().findViewById<RecyclerView>(R.id.recyclerViewGoods)
        recyclerViewGoods.adapter = adapter

        // Used for batch price changes. Its callback result is cast to ChangeEntity and merged
        // into the list by notifyRefresh.
        changeDialog = ChangePriceDialog(requireActivity() as BaseActivity, "MINA_SHOP")
        changeDialog._setOnCallBackListener { _, o -> notifyRefresh(o as ChangeEntity) }

        // Only the search action reloads. The listener returns false, so the key event is not
        // marked as consumed.
        requireView().findViewById<EditText>(R.id.edit_search).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val input = requireView().findViewById<EditText>(R.id.edit_search).text.toString()
                // Whitespace-only input clears the search instead of sending spaces.
                searchKey = if (input.isBlank()) null else input
                refreshData()
            }
            false
        }
        popup = TradeModePopupWindow(requireActivity())
        // Each known position updates the mode label and reloads; any other position does nothing.
        popup._setOnCallBackListener { position, _ ->
            when (position) {
                0 -> {
                    tradeMode = null
                    requireView().findViewById<TextView>(R.id.tv_mode).setText("全部")
                    refreshData()
                }

                1 -> {
                    tradeMode = "0"
                    requireView().findViewById<TextView>(R.id.tv_mode).setText("一般贸易")
                    refreshData()
                }

                2 -> {
                    tradeMode = "1"
                    requireView().findViewById<TextView>(R.id.tv_mode).setText("保税贸易")
                    refreshData()
                }

                3 -> {
                    tradeMode = "3"
                    requireView().findViewById<TextView>(R.id.tv_mode).setText("快件直邮")
                    refreshData()
                }
            }
        }

    }

    override fun onClick(v: View) {
        when (v.id) {
            // Entering batch mode hides the normal toolbar and shows the edit bar.
            R.id.tv_batch -> {
                isEditMode = true
                requireView().findViewById<LinearLayout>(R.id.layout_edit).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.layout_toggle).visibility = View.GONE
                // Entering batch mode always clears earlier checks. Leaving it does not, so the
                // clearing happens here, select-all included.
                adapter.listData.forEach { it.isCheck = false }
                requireView().findViewById<_TextView>(R.id.tv_all).isSelected = false
                adapter.notifyDataSetChanged()
            }

            // Toggles select-all and applies the new state to every loaded item, then rebinds so
            // the check marks match.
            R.id.tv_all -> {
                val all = requireView().findViewById<_TextView>(R.id.tv_all)
                all.isSelected = !all.isSelected
                adapter.listData.forEach { it.isCheck = all.isSelected }
                adapter.notifyDataSetChanged()
            }

            R.id.tv_return -> {
                isEditMode = false
                requireView().findViewById<LinearLayout>(R.id.layout_edit).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.layout_toggle).visibility = View.VISIBLE
                // The rebind hides the check marks and restores each row's normal click actions.
                adapter.notifyDataSetChanged()
            }

            R.id.tv_change -> {
                // Bulk price change needs at least one checked item; the dialog gets the checked
                // codes as a JSON array.
                val list = adapter.listData.filter { it.isCheck }
                if (list.isEmpty()) {
                    showToast("请选择商品")
                    return
                }
                val array = JSONArray()
                list.forEach {
                    array.put(it.goodsCodeSale)
                }

                changeDialog.setData(array)
                changeDialog.show()
            }

            R.id.tv_down -> {
                val array = JSONArray()
                // With nothing checked this returns silently, without the toast that the price
                // change shows.
                adapter.listData.forEach { if (it.isCheck) array.put(it.goodsCodeSale) }
                if (array.length() == 0) return
                shelfOffData._refreshData("goodsCodeSaleList" to array)
            }

            R.id.tv_sales -> {
                // Ignored while a load is running, so a quick double tap cannot start overlapping
                // reloads with flipped sort orders.
                if (loadData._isLoading()) return
                val sales = requireView().findViewById<_TextView>(R.id.tv_sales)
                sales.isSelected = !sales.isSelected
                orderField = "sale_number"
                // The first tap selects the tab and sorts ascending; the next tap deselects it and
                // sorts descending, and so on.
                if (sales.isSelected) {
                    sort = "ASC"
                } else {
                    sort = "DESC"
                }
                refreshData()
            }

            R.id.layout_mode -> {
                popup.showAsDropDown(requireView().findViewById<FrameLayout>(R.id.layout_mode), Gravity.TOP, 0, 0)
            }
            R.id.toggleButton -> {
                (activity as StoreGoodsActivity).show(1)
            }

            // Returns to the default order by clearing the sales tab and both sort fields, keeping
            // the trade mode and search.
            R.id.layout_default -> {
                requireView().findViewById<_TextView>(R.id.tv_sales).isSelected = false
                orderField = null
                sort = null
                refreshData()
            }
        }
    }

    /**
     * All four query keys are sent on every reload, so any filter change keeps the other current
     * choices.
     */
    fun refreshData() {
        loadData._refreshData("orderField" to orderField, "tradeType" to tradeMode, "orderType" to sort, "search" to searchKey)
    }

    /**
     * Any request code is accepted. On RESULT_OK the "data" extra is parsed as a ChangeEntity JSON
     * string.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            notifyRefresh(Gson().fromJson(data?.getStringExtra("data"), ChangeEntity::class.java))
        }
    }

    /**
     * Looks up each loaded item in changePriceResult by goodsCodeSale and copies the six price
     * fields; items not in the map stay unchanged. The full rebind then reapplies the three-state
     * layout, so an item whose isChangePrice becomes true moves from the "go set" button to the
     * detail block.
     */
    private fun notifyRefresh(data: ChangeEntity) {
        adapter.listData.forEach {
            val change = data.changePriceResult[it.goodsCodeSale]
            if (change != null) {
                it.changePriceType = change.changePriceType
                it.platformPrice = change.platformPrice
                it.profit = change.profit
                it.taxes = change.taxes
                it.salePrice = change.salePrice
                it.isChangePrice = change.isChangePrice
            }
        }
        adapter.notifyDataSetChanged()
    }

}
