/*
 * A bottom-anchored purchase dialog that loads a product's batches and pack sizes, lets the user
 * pick a batch, a pack and a quantity, then opens order confirmation. showDialog sends a request
 * only when loadData reports no cache. The completion listener shows the dialog and calls
 * initData(data), which builds both tag lists and preselects the first batch. Every batch or pack
 * selection funnels into the three-argument initData, which stores the chosen pack in spec,
 * refreshes prices, clamps the quantity field and recomputes currentStock. onClick then checks the
 * typed quantity against spec and currentStock before starting ConfirmOrderActivity.
 */
package com.belravex.store.widget.dialog

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belravex.store.Constant
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseDialog
import com.belravex.store.entity.goods.GoodsAttrEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.ui.order.ConfirmOrderActivity
import com.belravex.store.utils.refererUrl
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Integers
import com.zhusx.core.utils._Span
import com.zhusx.core.widget.view._TextView

import org.jetbrains.anko.dip
import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity

/**
 * The activity hosts the dialog and is also used to show toasts and to start the confirmation
 * screen.
 */
class GoodsAttrDialog(val activity: BaseActivity) : BaseDialog(activity), View.OnClickListener {

    private var goodsCode: String? = null
    /**
     * This is the pack currently selected. It stays null until a batch with packs has been
     * applied, and while it is null the limit checks in onClick are skipped.
     */
    private var spec: GoodsAttrEntity.Pack? = null
    private lateinit var loadData: LoadData<GoodsAttrEntity>
    private lateinit var adapter: _BaseRecyclerAdapter<GoodsAttrEntity.Pack>

    private var isShareBuy: Int = 0

    /**
     * This holds the batch number of the selected batch, sent as the "data" extra. It stays null
     * if the response has no batches.
     */
    private var saleBatchNo: String? = null

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_goods_attr)
        _setBackgroundColor(Color.TRANSPARENT)
        _setGravity(Gravity.BOTTOM)
        find<ImageView>(R.id.iv_del).setOnClickListener(this)
        find<ImageView>(R.id.iv_add).setOnClickListener(this)
        find<TextView>(R.id.tv_submit).setOnClickListener(this)
        find<ImageView>(R.id.iv_close).setOnClickListener(this)
        // This only configures the loader; nothing is requested until showDialog runs.
        initRequest()
    }

    private fun initData(data: GoodsAttrEntity) {
        val imageView = find<ImageView>(R.id.iv_image)
        val url = data.goodsSalePictureUrl
        // Both branches load the same URL with the same placeholders. Only a CENTER_CROP image
        // view gets CenterCrop before the 8dp rounded corners.
        if (imageView.scaleType == ImageView.ScaleType.CENTER_CROP) {
            Glide.with(imageView)
                .load(url.refererUrl()).apply(
                    RequestOptions.bitmapTransform(
                        MultiTransformation(
                            CenterCrop(),
                            RoundedCorners(imageView.context.dip(8))
                        )
                    ).error(R.drawable.round_gray_8_bg).placeholder(R.drawable.round_gray_8_bg)
                        .fallback(R.drawable.round_gray_8_bg)
                )
                .into(imageView)
        } else {
            Glide.with(imageView)
                .load(url.refererUrl()).apply(
                    RequestOptions.bitmapTransform(
                        RoundedCorners(imageView.context.dip(8))
                    ).error(R.drawable.round_gray_8_bg).placeholder(R.drawable.round_gray_8_bg)
                        .fallback(R.drawable.round_gray_8_bg)
                )
                .into(imageView)
        }
        // The adapter starts empty, and batch selection fills it with that batch's packList. A
        // pack click reapplies prices using dateStock, the stock of the current batch, then moves
        // the highlight.
        adapter = object : _BaseRecyclerAdapter<GoodsAttrEntity.Pack>(R.layout.item_grid_tag) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: GoodsAttrEntity.Pack) {
                holder.getView<TextView>(R.id.tv_name).text = item.quantity + data.basicUnit
                holder.getView<TextView>(R.id.tv_name).isSelected = (position == selectAttrIndex)
                holder.getView<TextView>(R.id.tv_name).setOnClickListener {
                    initData(data, item, dateStock)
                    selectAttrIndex = position
                    notifyDataSetChanged()
                }
            }
        }
        find<RecyclerView>(R.id.recyclerViewAttr).adapter = adapter

        // The batch list is built directly from data.batchVOList, and a null expireDate shows a
        // placeholder label.
        find<RecyclerView>(R.id.recyclerViewDate).adapter = object : _BaseRecyclerAdapter<GoodsAttrEntity.BatchVO>(
            R.layout.item_grid_tag,
            data.batchVOList
        ) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: GoodsAttrEntity.BatchVO) {
                holder.getView<TextView>(R.id.tv_name).text = item.expireDate ?: "暂无效期"
                holder.getView<TextView>(R.id.tv_name).isSelected = (position == selectDateIndex)
                holder.getView<TextView>(R.id.tv_name).setOnClickListener {
                    selectDateIndex = position
                    saleBatchNo = item.saleBatchNo
                    // Switching batch replaces the pack list, resets the pack highlight to 0 and
                    // reapplies with the first pack. The packList must be non-empty, since first()
                    // throws on an empty list.
                    adapter._setItemToUpdate(item.packList)
                    notifyDataSetChanged()

                    selectAttrIndex = 0
                    dateStock = item.availableQuantity
                    initData(data, item.packList.first(), item.availableQuantity)
                }
            }
        }

        // Only the first batch is preselected. With an empty batch list, spec stays null; the
        // click handlers then skip its limits, and submit finds no stock.
        data.batchVOList.firstOrNull()?.let { batchItem ->
            saleBatchNo = batchItem.saleBatchNo
            adapter._setItemToUpdate(batchItem.packList)
            // Only the first batch's expireDate decides whether the date row is hidden.
            if (batchItem.expireDate.isNullOrBlank()) {
                find<LinearLayout>(R.id.layout_date).visibility = View.GONE
            }
            dateStock = batchItem.availableQuantity
            initData(data, batchItem.packList.first(), batchItem.availableQuantity)
        }

    }

    private fun initRequest() {
        loadData = LoadData(Api.ChooseGoods, activity)
        loadData._setOnLoadingListener(object : SimpleProgressRequestListener<GoodsAttrEntity>(activity) {
            // The dialog is shown before it is populated, and both happen on each completed
            // request.
            override fun __onComplete(request: HttpRequest, result: IHttpResult<GoodsAttrEntity>) {
                show()
                initData(result.data)
            }
        })
    }

    private var tradeType:String? = null
    /**
     * With a cache present, the dialog is shown as it is and no request is sent, so its views keep
     * whatever the last response filled in.
     */
    fun showDialog(isShareBuy: Int, goodsCode: String, tradeType: String) {
        this.tradeType = tradeType
        this.goodsCode = goodsCode
        this.isShareBuy = isShareBuy
        if (loadData._hasCache()) {
            show()
        } else {
            loadData._loadData("goodsCodeSale" to goodsCode)
        }

    }

    /**
     * The two adapters read the selection indexes to mark the selected tag. dateStock keeps the
     * current batch's availableQuantity for later pack clicks.
     */
    private var selectAttrIndex: Int = 0
    private var dateStock:String? = null
    private var selectDateIndex: Int = 0

    @SuppressLint("SetTextI18n")
    private fun initData(data: GoodsAttrEntity, item: GoodsAttrEntity.Pack, availableQuantity:String?) {
        spec = item
        find<TextView>(R.id.tv_price).text = "¥" + item.showSaleTaxesPrice
        // Profit is shown only for the main account; otherwise that row is hidden.
        if (UserInfoManager.isMainAccount()){
            find<_TextView>(R.id.tv_profit).text = "赚¥ " + item.profit
        }else find<_TextView>(R.id.tv_profit).visibility = View.GONE
        find<TextView>(R.id.tv_tax).text = "含税金: ¥" + item.taxes
        find<TextView>(R.id.tv_singlePrice).text = _Span.newSpan("含税折合单价: ")
            .append("¥" + item.showUnitTaxesPrice)
            .setStyle(Typeface.BOLD)
            .append("/" + data.basicUnit).build()

        // Empty or non-numeric text counts as 0, and a count below startQuantity is raised to it.
        // A count above a non-zero limit is reset to startQuantity, not to the limit: with start 5
        // and limit 20, "30" becomes "5".
        val currentCount = find<EditText>(R.id.edit_count).text.toString().toIntOrNull() ?: 0
        if (currentCount < item.startQuantity){
            find<EditText>(R.id.edit_count).setText("${item.startQuantity}")
        }else if (item.limitQuantity != 0){
            val current = find<EditText>(R.id.edit_count).text.toString().toIntOrNull() ?: 0
            if (current > item.limitQuantity){
                find<EditText>(R.id.edit_count).setText("${item.startQuantity}")
            }
        }

        if (item.limitQuantity > 0) {
            find<LinearLayout>(R.id.layout_max).visibility = View.VISIBLE
            find<TextView>(R.id.tv_maxCount).text = item.limitQuantity.toString()
        } else {
            find<LinearLayout>(R.id.layout_max).visibility = View.GONE
        }
        // A null stock leaves the stock text and currentStock from the previous call. Since
        // currentStock starts at 0, submit then rejects every count.
        availableQuantity ?: return
        // Stock is counted in packs of the selected size
        val stock = availableQuantity.toInt() / item.quantity.toInt()
        currentStock = stock
        // A stock of 100 or more shows a generic in-stock label, 1 to 99 shows the count, and 0
        // shows out of stock.
        if (stock >= 100) {
            find<TextView>(R.id.tv_stock).text = "有货"
        } else if (stock > 0) {
            find<TextView>(R.id.tv_stock).text = "剩余" + stock + "件"
        } else {
            find<TextView>(R.id.tv_stock).text = "缺货"
        }
    }

    /**
     * This is the pack count computed by the last initData call with a non-null stock, and submit
     * compares the typed count against it.
     */
    private var currentStock: Int = 0

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close -> {
                dismiss()
            }

            // The checks run in order: a positive count, then the limit, then the minimum, then
            // the stock. The first one that fails shows a toast and stops.
            R.id.tv_submit -> {
                // 立即购买
                val count = _Integers.parseInt(find<EditText>(R.id.edit_count).text.toString())
                if (count <= 0) {
                    // 没有选择数量 toast提示一下吧
                    activity.showToast("请输入购买数量")
                    return
                }
                // The elvis yields 0 when spec is null, so spec!! is reached only when spec is
                // set.
                if ((spec?.limitQuantity ?: 0) > 0 && count > spec!!.limitQuantity) {
                    // toast提示一下吧
                    activity.showToast("超过最大限购数量")
                    return
                }
                if ((spec?.startQuantity ?: 0) > 0 && count < spec!!.startQuantity) {
                    // toast提示一下吧
                    activity.showToast("不能低于最小起购数量")
                    return
                }

                // Both sides are counted in packs, so the check holds whichever pack size is
                // selected.
                if (count > currentStock){
                    activity.showToast("库存不足")
                    return
                }

                // The dialog is not dismissed here. The pack size is passed as its quantity string
                // under "value".
                activity.startActivity<ConfirmOrderActivity>(
                    "data" to saleBatchNo,
                    Constant.EXTRA_STRING_ID to goodsCode,
                    Constant.EXTRA_INDEX to count,
                    Constant.EXTRA_MODE to isShareBuy,
                    "value" to spec?.quantity,
                )
            }

            R.id.iv_del -> {
                // Decrementing never goes below 1. If the result falls under startQuantity, a
                // toast shows and the field stays unchanged: with a start of 5, "5" gives 4 and is
                // rejected.
                var num = _Integers.parseInt(find<EditText>(R.id.edit_count).text.toString())
                if (num > 1) {
                    num--
                }

                if ((spec?.startQuantity ?: 0) > 0 && num < spec!!.startQuantity) {
                    activity.showToast("不能低于最小起购数量")
                    return
                }
                find<EditText>(R.id.edit_count).setText(num.toString())
                find<EditText>(R.id.edit_count).clearFocus()
            }

            R.id.iv_add -> {
                // Only the limit is checked here, so with a limit of 20, "20" gives 21 and is
                // rejected. Stock is checked only on submit.
                val newCount = _Integers.parseInt(find<EditText>(R.id.edit_count).text.toString()) + 1
                if ((spec?.limitQuantity ?: 0) > 0 && newCount > spec!!.limitQuantity) {
                    // toast提示一下吧
                    activity.showToast("超过最大限购数量")
                    return
                }
                find<EditText>(R.id.edit_count).setText(newCount.toString())
                find<EditText>(R.id.edit_count).clearFocus()
            }

        }
    }

}
