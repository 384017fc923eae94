/*
 * Shows a filterable, refreshable list of platform goods loaded from Api.GoodsListForPlatform, and
 * lets the user put goods on or off the shelf and change their prices, one row at a time or in a
 * batch edit mode. Filter choices from the status popup, the trade-mode popup, the search box and
 * the default-sort control are kept in fields, and every change reloads the list through
 * refreshData, which sends all of them together. isEditMode decides how each row binds: a check
 * box in batch mode, or per-row shelf, price and detail actions otherwise. Price changes come back
 * as a ChangeEntity from either the batch dialog or ChangePriceActivity, and notifyRefresh merges
 * them into the loaded rows by goodsCodeSale. onViewCreated must call initView before initRequest,
 * because the list listener takes the adapter that initView creates.
 */
package com.belravex.store.ui.goods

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
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseFragment
import com.belravex.store.base.BasePopupWindow
import com.belravex.store.entity.goods.ChangeEntity
import com.belravex.store.entity.goods.StoreGoodsEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.belravex.store.network.SimpleProgressRequestListener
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

import kotlin.text.isBlank

import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONArray

/**
 * A fragment that binds every control in onViewCreated and then uses itself as the click listener
 * for the toolbar buttons and the filter buttons.
 */
@Deprecated("没有此页面")
class GoodsForPlatformFragment : BaseFragment(), View.OnClickListener {

    /**
     * Paged goods list request; its loading listener fills the adapter and drives the refresh
     * layout.
     */
    private lateinit var loadData: LoadData<StoreGoodsEntity>
    //上下架
    internal lateinit var shelfOnData: LoadData<Void>
    internal lateinit var shelfOffData: LoadData<Void>

    private lateinit var adapter: _BaseRecyclerAdapter<StoreGoodsEntity.Item>

    /**
     * Read by the adapter on every bind, so after changing it the code calls notifyDataSetChanged
     * to rebind the visible rows.
     */
    internal var isEditMode = false

    /**
     * Sort field and direction; only the default-sort click sets them, and it sets them back to
     * null.
     */
    private var orderField: String? = null
    private var sort: String? = null
    /**
     * Holds the value sent as tradeType: null for all, or "0", "1" or "3" depending on the popup
     * position.
     */
    private var tradeMode: String? = null

    private var onSelfStatus: String? = null// 上下架状态 0:下架，1:上架

    /**
     * Batch price dialog; its callback feeds notifyRefresh, in the same way as the
     * ChangePriceActivity result.
     */
    private lateinit var changeDialog: ChangePriceDialog
    private var searchKey: String? = null

    /**
     * Created lazily on the first status click, so its height is taken from the refresh layout as
     * measured at that moment, after layout, rather than while the view is still being built.
     */
    private val statusPopup: BasePopupWindow by lazy {

        val v = LayoutInflater.from(requireActivity()).inflate(R.layout.popup_select_status, null, false)

        BasePopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).height, false)
                .also { window ->

                    window.animationStyle = R.style.lib_dialog_alpha_anim

                    // Each option sets onSelfStatus, updates the tv_status label, reloads and
                    // dismisses. The three options differ only in the status value: null, "1" or
                    // "0".
                    v.findViewById<TextView>(R.id.tv_all).setOnClickListener {

                        onSelfStatus = null

                        requireView().findViewById<TextView>(R.id.tv_status).text = "全部"
                        refreshData()

                        window.dismiss()
                    }

                    v.findViewById<TextView>(R.id.tv_up).setOnClickListener {

                        onSelfStatus = "1"

                        requireView().findViewById<TextView>(R.id.tv_status).text = "已上架"
                        refreshData()

                        window.dismiss()
                    }

                    v.findViewById<TextView>(R.id.tv_unUp).setOnClickListener {


                        onSelfStatus = "0"

                        requireView().findViewById<TextView>(R.id.tv_status).text = "未上架"
                        refreshData()

                        window.dismiss()
                    }
                    // Tapping the empty area below the options only closes the popup and leaves
                    // the filter unchanged.
                    v.findViewById<View>(R.id.v_empty).setOnClickListener {
                        window.dismiss()
                    }

                    window._setOutsideDismiss()
                }
    }

    /**
     * Trade-mode filter popup; its callback positions map to tradeMode in initView.
     */
    private lateinit var popup: TradeModePopupWindow

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_goods_platform, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
        // Order matters: initRequest passes adapter to SimpleListRequestListener, and because
        // adapter is lateinit, running initRequest first would throw
        // UninitializedPropertyAccessException.
        initRequest()

        // Runs after both init steps, so adapter and loadData exist before any refresh starts.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
    }

    private fun initRequest() {

        loadData = LoadData<StoreGoodsEntity>(Api.GoodsListForPlatform, this).also { data ->

            data._setOnLoadingListener(SimpleListRequestListener(requireView().findViewById(R.id.smartRefreshLayout), data, adapter))

            data._setRequestParams()
        }


        // Shelf-off and shelf-on requests only show the server message here; callers pass the UI
        // update as the trailing block to refreshDataForExtra.
        shelfOffData = LoadData<Void>(Api.VShelfOff, this).also { data ->

            data._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this@GoodsForPlatformFragment) {

                override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                    showToast(result.message)
                }
            })
        }

        shelfOnData = LoadData<Void>(Api.VShelfOn, this).also { data ->

            data._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this@GoodsForPlatformFragment) {

                override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                    showToast(result.message)
                }
            })
        }
    }

    private fun initView() {

        requireView().findViewById<TextView>(R.id.tv_batch).setOnClickListener(this)
        requireView().findViewById<_TextView>(R.id.tv_return).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_change).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_up).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_down).setOnClickListener(this)
        requireView().findViewById<_TextView>(R.id.tv_all).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_status).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.layout_mode).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.toggleButton).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.layout_default).setOnClickListener(this)

        // Rows are recycled, so each branch below sets every visibility and listener explicitly; a
        // branch that left one out would keep the state of whatever item last used that view.
        adapter = object : _BaseRecyclerAdapter<StoreGoodsEntity.Item>(R.layout.item_list_store_goods_platform) {

            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: StoreGoodsEntity.Item) {

                holder.getView<ImageView>(R.id.iv_image).also {

                    Glide.with(it)
                            .load(item.goodsSalePictureUrl.refererUrl())
                            .into(it)
                }

                holder.getView<TextView>(R.id.tv_name).text = item.goodsNameSale

                holder.getView<TextView>(R.id.tv_price).text = "¥${item.salePrice}"

                holder.getView<TextView>(R.id.tv_tax).text = "¥${item.taxes}"

                holder.getView<TextView>(R.id.tv_earnings).text = "¥${item.profit}"

                holder.getView<TextView>(R.id.tv_platformPrice).text = "¥${item.platformPrice}"

                // The tax row appears only for tradeType "1", the same value the trade-mode popup
                // sends at position 2.
                if (item.tradeType == "1") {
                    holder.getView<View>(R.id.layout_tax).visibility = View.VISIBLE
                } else {
                    holder.getView<View>(R.id.layout_tax).visibility = View.GONE
                }

                // Three row states. Price not set: show only the go-set button. Price set but
                // salePrice is 0: show the stock marker. Otherwise: show the price details. The
                // tools bar is shown in the first and third states only outside edit mode.
                if (!item.isChangePrice) {

                    holder.getView<View>(R.id.layout_stock).visibility = View.GONE
                    holder.getView<View>(R.id.iv_stock).visibility = View.GONE
                    holder.getView<View>(R.id.layout_detail).visibility = View.GONE
                    holder.getView<TextView>(R.id.tv_goSet).visibility = View.VISIBLE

                    holder.getView<TextView>(R.id.tv_goSet).setOnClickListener {

                        // Uses request code 22, but onActivityResult checks only resultCode, so
                        // any OK result from a child activity is parsed as a ChangeEntity.
                        startActivityForResult(AnkoInternals.createIntent(requireActivity(), ChangePriceActivity::class.java, arrayOf(Constant.EXTRA_STRING_ID to item.goodsCodeSale, Constant.EXTRA_TYPE to "PLATFORM")), 22)
                    }

                    if (isEditMode) {
                        holder.getView<View>(R.id.layout_tools).visibility = View.GONE
                    } else {
                        holder.getView<View>(R.id.layout_tools).visibility = View.VISIBLE
                    }
                } else {

                    // A null or unparsable salePrice counts as 0.0. For example, "abc" or null
                    // goes to the stock branch, while "12.50" goes to the details branch.
                    if ((item.salePrice?.toDoubleOrNull() ?: 0.0) == 0.0) {

                        holder.getView<View>(R.id.iv_stock).visibility = View.VISIBLE
                        holder.getView<View>(R.id.layout_tools).visibility = View.GONE
                        holder.getView<View>(R.id.layout_stock).visibility = View.VISIBLE
                        holder.getView<View>(R.id.layout_detail).visibility = View.GONE
                        holder.getView<TextView>(R.id.tv_goSet).visibility = View.GONE
                    } else {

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

                // The root click listener is replaced in both modes: here it toggles the check
                // box, and outside edit mode it opens the detail page.
                if (isEditMode) {

                    holder.getView<View>(R.id.iv_check).visibility = View.VISIBLE

                    holder.getView<View>(R.id.iv_check).isSelected = item.isCheck

                    holder.rootView.setOnClickListener {

                        // Locked rows (applySale, verify, controlCantSale) ignore taps, so they
                        // can never be checked one by one.
                        when (item.controlStatus ?: "") {
                            "applySale", "verify", "controlCantSale" -> return@setOnClickListener
                        }
                        item.isCheck = !item.isCheck

                        holder.getView<View>(R.id.iv_check).isSelected = item.isCheck

                        if (item.isCheck) {

                            // The select-all indicator turns on only when no unchecked row is left
                            // in the list. Because locked rows stay unchecked, a list that
                            // contains one never turns it on this way.
                            if (listData.filter { !it.isCheck }.isEmpty()) {
                                requireView().findViewById<_TextView>(R.id.tv_all).isSelected = true
                            }
                        } else {
                            requireView().findViewById<_TextView>(R.id.tv_all).isSelected = false
                        }
                    }
                } else {
                    holder.getView<View>(R.id.iv_check).visibility = View.GONE


                    // The button's isSelected flag mirrors item.isOnShelf, and the click reads
                    // that flag to choose between the shelf-off and shelf-on request.
                    holder.getView<TextView>(R.id.tv_down).also {

                        if (item.isOnShelf) {
                            it.isSelected = true
                            it.text = "下架"
                        } else {
                            it.isSelected = false
                            it.text = "上架"
                        }

                        it.setOnClickListener { _ ->

                            if (!item.isChangePrice) {

                                showToast("请先设置加价金额")
                                return@setOnClickListener
                            }

                            // Sends a one-element array, so the request has the same shape as the
                            // batch calls in onClick.
                            val array = JSONArray().apply {

                                put(item.goodsCodeSale)
                            }

                            // The item and the button are changed only inside the block passed to
                            // refreshDataForExtra, not before the request, so the row does not
                            // flip ahead of the call.
                            if (it.isSelected) {
                                shelfOffData.refreshDataForExtra("goodsCodeSaleList" to array) {

                                    item.isOnShelf = false
                                    it.isSelected = false
                                    it.text = "上架"
                                }
                            } else {

                                shelfOnData.refreshDataForExtra("goodsCodeSaleList" to array) {
                                    item.isOnShelf = true
                                    it.isSelected = true
                                    it.text = "下架"
                                }
                            }
                        }
                    }


                    holder.getView<TextView>(R.id.tv_modify).setOnClickListener {

                        // Unlike the go-set button, this also passes the item's current
                        // changePriceType under the key "data".
                        startActivityForResult(AnkoInternals.createIntent(requireActivity(), ChangePriceActivity::class.java, arrayOf(Constant.EXTRA_STRING_ID to item.goodsCodeSale, "data" to item.changePriceType, Constant.EXTRA_TYPE to "PLATFORM")), 22)
                    }


                    holder.rootView.setOnClickListener {

                        AnkoInternals.internalStartActivity(requireActivity(), GoodsDetailForPlatformActivity::class.java, arrayOf(Constant.EXTRA_STRING_ID to item.goodsCodeSale))
                    }
                }

                // Runs last, so for locked rows it overrides the tools bar and go-set visibility
                // set by the branches above; controlCanSale only adds the label.
                when (item.controlStatus ?: "") {
                    "applySale", "verify", "controlCantSale" -> {
                        holder.getView<View>(R.id.layout_tools).visibility = View.GONE
                        holder.getView<TextView>(R.id.tv_goSet).visibility = View.GONE
                        holder.getView<TextView>(R.id.tv_control).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.tv_control).text = item.controlName
                    }
                    "controlCanSale" -> {
                        holder.getView<TextView>(R.id.tv_control).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.tv_control).text = item.controlName
                    }
                    else -> holder.getView<TextView>(R.id.tv_control).visibility = View.GONE
                }
            }
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerViewGoods).adapter = adapter

        // Casts the host activity to BaseActivity, and the callback casts its item to
        // ChangeEntity; either cast throws if the type differs.
        changeDialog = ChangePriceDialog(requireActivity() as BaseActivity, "PLATFORM").also { dialog ->
            dialog._setOnCallBackListener { _, item ->

                notifyRefresh(item as ChangeEntity)
            }
        }

        // Reloads only on the search IME action. A blank query is stored as null, the same value
        // as no search. Returning false leaves the event unconsumed.
        requireView().findViewById<EditText>(R.id.edit_search).setOnEditorActionListener { _, actionId, _ ->

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                requireView().findViewById<EditText>(R.id.edit_search).text.toString().also {

                    searchKey = if (it.isBlank()) null else it
                }
                refreshData()
            }
            false
        }


        // Position mapping: 0 → null (all), 1 → "0", 2 → "1", 3 → "3". Each choice also sets the
        // tv_mode label and reloads.
        popup = TradeModePopupWindow(requireActivity()).also { popup ->

            popup._setOnCallBackListener { position, _ ->
                when (position) {

                    0 -> {

                        tradeMode = null
                        requireView().findViewById<TextView>(R.id.tv_mode).text = "全部"
                        refreshData()
                    }
                    1 -> {

                        tradeMode = "0"
                        requireView().findViewById<TextView>(R.id.tv_mode).text = "一般贸易"
                        refreshData()
                    }
                    2 -> {

                        tradeMode = "1"
                        requireView().findViewById<TextView>(R.id.tv_mode).text = "保税贸易"
                        refreshData()
                    }
                    3 -> {

                        tradeMode = "3"
                        requireView().findViewById<TextView>(R.id.tv_mode).text = "快件直邮"
                        refreshData()
                    }
                }
            }
        }

    }


    override fun onClick(v: View) {

        when (v.id) {

            // Clears both sort fields and reloads, so the server applies its default order.
            R.id.layout_default -> {

                sort = null
                orderField = null

                refreshData()
            }

            R.id.layout_mode -> {

                // Both popups are anchored under layout_mode, including the status popup opened
                // from tv_status.
                popup.showAsDropDown(requireView().findViewById(R.id.layout_mode), Gravity.TOP, 0, 0)
            }

            R.id.toggleButton -> {

                (activity as StoreGoodsActivity).show(0)
            }
            // Flips the select-all state and applies it to every row except locked rows, which are
            // forced to unchecked. One notifyDataSetChanged then redraws all check boxes.
            R.id.tv_all -> {

                requireView().findViewById<_TextView>(R.id.tv_all).also {

                    it.isSelected = !it.isSelected

                    adapter.listData.forEach { item ->

                        when (item.controlStatus ?: "") {
                            "applySale", "verify", "controlCantSale" -> item.isCheck = false
                            else -> item.isCheck = it.isSelected
                        }
                    }
                }

                adapter.notifyDataSetChanged()

            }
            // Entering batch mode clears every earlier check, so no selection carries over from a
            // previous batch.
            R.id.tv_batch -> {

                isEditMode = true
                requireView().findViewById<LinearLayout>(R.id.layout_edit).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.layout_toggle).visibility = View.GONE

                adapter.listData.forEach { item ->

                    item.isCheck = false
                }
                requireView().findViewById<_TextView>(R.id.tv_all).isSelected = false
                adapter.notifyDataSetChanged()
            }
            R.id.tv_change -> {

                // Only checked rows are sent; with none checked the user gets a toast and the
                // dialog is not opened.
                val list = adapter.listData.filter { it.isCheck }
                if (list.isEmpty()) {
                    showToast("请选择商品")
                    return
                }

                val array = JSONArray().apply {

                    list.forEach { item -> put(item.goodsCodeSale) }
                }

                changeDialog.setData(array)
                changeDialog.show()

            }
            R.id.tv_down -> {

                // Collects the codes of the checked rows; an empty selection returns without a
                // message or a request.
                val array = JSONArray()

                adapter.listData.forEach { item ->

                    if (item.isCheck) {
                        array.put(item.goodsCodeSale)
                    }

                }
                if (array.length() == 0) return

                // After the call, every row still checked is marked off the shelf and the whole
                // list is rebound. This relies on the checks not changing while the request runs.
                shelfOffData.refreshDataForExtra("goodsCodeSaleList" to array) {

                    adapter.listData.forEach { item ->

                        if (item.isCheck) {
                            item.isOnShelf = false
                        }
                    }
                    adapter.notifyDataSetChanged()
                }
            }
            // Leaves the checks as they are but hides them. Entering batch mode again clears them.
            R.id.tv_return -> {

                isEditMode = false
                requireView().findViewById<LinearLayout>(R.id.layout_edit).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.layout_toggle).visibility = View.VISIBLE

                adapter.notifyDataSetChanged()
            }
            R.id.tv_status -> {

                statusPopup.showAsDropDown(requireView().findViewById(R.id.layout_mode), Gravity.TOP, 0, 0)
            }
            // Mirror of tv_down: sends the checked codes to shelfOnData and marks those rows on
            // the shelf afterwards.
            R.id.tv_up -> {

                val array = JSONArray()

                adapter.listData.forEach { item ->

                    if (item.isCheck) {
                        array.put(item.goodsCodeSale)
                    }

                }
                if (array.length() == 0) return

                shelfOnData.refreshDataForExtra("goodsCodeSaleList" to array) {

                    adapter.listData.forEach { item ->

                        if (item.isCheck) {
                            item.isOnShelf = true
                        }
                    }
                    adapter.notifyDataSetChanged()

                }
            }
        }
    }


    /**
     * Every filter is sent on each reload, with null for unset ones, so changing one filter keeps
     * the others.
     */
    private fun refreshData() {

        loadData._refreshData(
                "orderField" to orderField,
                "tradeType" to tradeMode,
                "orderType" to sort,
                "search" to searchKey,
                "onSelfStatus" to onSelfStatus
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Reads the JSON string extra "data" and converts it with Gson into the ChangeEntity that
        // notifyRefresh merges.
        if (resultCode == Activity.RESULT_OK) {
            notifyRefresh(Gson().fromJson(data?.getStringExtra("data"), ChangeEntity::class.java))
        }
    }

    /**
     * Looks up each loaded row by goodsCodeSale in changePriceResult. Rows without an entry stay
     * untouched, and matched rows take six price-related fields from the entry. A single full
     * rebind then redraws the row states, since isChangePrice and salePrice decide the branch in
     * bindViewHolder.
     */
    private fun notifyRefresh(data: ChangeEntity) {
        adapter.listData.forEach { item ->

            data.changePriceResult[item.goodsCodeSale]?.also { entity ->
                item.changePriceType = entity.changePriceType
                item.platformPrice = entity.platformPrice
                item.profit = entity.profit
                item.taxes = entity.taxes
                item.salePrice = entity.salePrice
                item.isChangePrice = entity.isChangePrice
            }
        }

        adapter.notifyDataSetChanged()
    }


}
