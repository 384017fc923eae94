/*
 * Binds each goods item to a grid cell: its image, its name with an optional promotion icon, up to
 * two tags, and either a price, tax and share block or a stock-out marker depending on the sale
 * price. One ShareGoodsDialog is created per adapter and reused by every row. Tapping a row opens
 * the platform goods detail screen with the item's goods code.
 */
package com.belravex.store.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.belravex.store.Constant
import com.bumptech.glide.Glide
import com.belravex.store.R
import com.belravex.store.entity.goods.GoodsEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.ui.goods.GoodsDetailForPlatformActivity
import com.belravex.store.utils.refererUrl
import com.belravex.store.utils.showRMB
import com.belravex.store.widget.dialog.ShareGoodsDialog
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._Span
import org.jetbrains.anko.startActivity

class GoodsAdapter : _BaseRecyclerAdapter<GoodsEntity.Item> {
    private var activity: Activity
    /**
     * A single dialog shared by all rows; each share tap overwrites its contents with the tapped
     * item before showing it.
     */
    private var shareDialog: ShareGoodsDialog

    constructor(activity: Activity) : super(R.layout.item_grid_goods) {
        this.activity = activity
        this.shareDialog = ShareGoodsDialog(activity)
    }

    /**
     * Same as the first constructor, but it also passes emptyLayout to _setEmptyLayout, with -1 as
     * the default when none is given.
     */
    constructor(activity: Activity, emptyLayout: Int = -1) : super(R.layout.item_grid_goods) {
        this.activity = activity
        this.shareDialog = ShareGoodsDialog(activity)
        _setEmptyLayout(emptyLayout)
    }

    constructor(activity: Activity, dataList: MutableList<GoodsEntity.Item>) : super(R.layout.item_grid_goods, dataList) {
        this.activity = activity
        this.shareDialog = ShareGoodsDialog(activity)
    }

    @SuppressLint("SetTextI18n")
    override fun bindViewHolder(holder: _ViewHolder, position: Int, data: GoodsEntity.Item) {
        holder.getView<ImageView>(R.id.iv_image).let {
            Glide.with(it)
                .load(refererUrl(data.goodsSalePictureUrl))
                .into(it)
        }
        // A null reduceLabel is treated as empty and falls to the else branch. Labels "1", "2" and
        // "3" each select a tag drawable ("1" uses tag_2 and "2" uses tag_1) and prefix the name
        // with U+3164 plus two spaces. Any other value shows the plain name and hides the icon.
        when (data.reduceLabel ?: "") {
            "1" -> {
                holder.getView<TextView>(R.id.tv_name).text = "\u3164  ${data.goodsNameSale}"
                holder.getView<ImageView>(R.id.iv_tag).visibility = View.VISIBLE
                holder.getView<ImageView>(R.id.iv_tag).setImageResource(R.drawable.ic_goods_tag_2)
            }
            "2" -> {
                holder.getView<TextView>(R.id.tv_name).text = "\u3164  ${data.goodsNameSale}"
                holder.getView<ImageView>(R.id.iv_tag).visibility = View.VISIBLE
                holder.getView<ImageView>(R.id.iv_tag).setImageResource(R.drawable.ic_goods_tag_1)
            }
            "3" -> {
                holder.getView<TextView>(R.id.tv_name).text = "\u3164  ${data.goodsNameSale}"
                holder.getView<ImageView>(R.id.iv_tag).visibility = View.VISIBLE
                holder.getView<ImageView>(R.id.iv_tag).setImageResource(R.drawable.ic_goods_tag_3)
            }
            else -> {
                holder.getView<TextView>(R.id.tv_name).text = data.goodsNameSale
                holder.getView<ImageView>(R.id.iv_tag).visibility = View.GONE
            }
        }
        // Tags arrive as one comma-separated string and only the first two are shown. For example,
        // "A,B,C" puts A and B in the two views and drops C, while "A" alone hides the second
        // view.
        if (data.goodsTag.isNullOrBlank()) {
            holder.getView<TextView>(R.id.tv_tag1).visibility = View.GONE
            holder.getView<TextView>(R.id.tv_tag2).visibility = View.GONE
        } else {
            val showTag = data.goodsTag?.split(",") ?: java.util.ArrayList()
            when (showTag.size) {
                0 -> {
                    holder.getView<TextView>(R.id.tv_tag1).visibility = View.GONE
                    holder.getView<TextView>(R.id.tv_tag2).visibility = View.GONE
                }
                1 -> {
                    holder.getView<TextView>(R.id.tv_tag1).visibility = View.VISIBLE
                    holder.getView<TextView>(R.id.tv_tag1).text = showTag[0]
                    holder.getView<TextView>(R.id.tv_tag2).visibility = View.GONE
                }
                else -> {
                    holder.getView<TextView>(R.id.tv_tag1).visibility = View.VISIBLE
                    holder.getView<TextView>(R.id.tv_tag1).text = showTag[0]
                    holder.getView<TextView>(R.id.tv_tag2).visibility = View.VISIBLE
                    holder.getView<TextView>(R.id.tv_tag2).text = showTag[1]
                }
            }
        }
        // The check parses as (parsed ?: 0.0) == 0.0, so a null, unparseable or zero price such as
        // "abc" or "0.00" shows the stock-out views and skips the price, tax, earnings and share
        // setup below.
        if (data.showSaleTaxesPrice.toDoubleOrNull() ?: .0 == .0) {
            holder.getView<View>(R.id.iv_stock).visibility = View.VISIBLE
            holder.getView<View>(R.id.tv_stock).visibility = View.VISIBLE
            holder.getView<View>(R.id.layout_price).visibility = View.GONE
            holder.getView<View>(R.id.tv_control).visibility = View.GONE
        } else {
            holder.getView<View>(R.id.tv_stock).visibility = View.GONE
            holder.getView<View>(R.id.iv_stock).visibility = View.GONE
            // A null or empty controlStatus counts as normal sale. Any other status hides the
            // price block and shows controlName instead.
            when (data.controlStatus ?: "") {
                "", "normalSale" -> {
                    holder.getView<View>(R.id.tv_control).visibility = View.GONE
                    holder.getView<View>(R.id.layout_price).visibility = View.VISIBLE
                }
                else -> {
                    holder.getView<View>(R.id.tv_control).visibility = View.VISIBLE
                    holder.getView<TextView>(R.id.tv_control).text = data.controlName
                    holder.getView<View>(R.id.layout_price).visibility = View.GONE
                }
            }
            // Price, tax and earnings text are filled even when a control status has hidden the
            // price block.
            holder.getView<TextView>(R.id.tv_price).text = showRMB(data.showSaleTaxesPrice)
            holder.getView<TextView>(R.id.tv_tax).text = _Span
                .newSpan("税金:¥")
                .append("${data.taxes}").setStyle(Typeface.BOLD)
                .build()
            // Main accounts see the profit amount. For example, a profit of 12.5 gives "分享赚 ¥
            // 12.5" with the amount bold and sized 15. Other accounts see only a share label.
            if (UserInfoManager.isMainAccount()) {
                holder.getView<TextView>(R.id.tv_earnings).text = _Span
                    .newSpan("分享赚 ¥ ")
                    .append("${data.profit}").setStyle(Typeface.BOLD).setTextSize(15)
                    .build()
            } else {
                holder.getView<TextView>(R.id.tv_earnings).text = "分享"
            }
            // Click listeners are set again on every bind and capture this item's data, so a
            // recycled holder acts on the item it currently shows.
            holder.getView<View>(R.id.layout_share).setOnClickListener {
                shareDialog.setData(
                    data.goodsNameSale,
                    data.showSaleTaxesPrice,
                    data.basicUnit,
                    data.goodsSalePictureUrl,
                    data.goodsCodeSale,
                    data.profit
                )
                // setData runs first, so the dialog already holds the tapped item's fields when
                // requestShow is called.
                shareDialog.requestShow()
            }
        }
        // This listener sits outside the price branch, so it is bound for every item, stock-out
        // ones included.
        holder.rootView.setOnClickListener {
            activity.startActivity<GoodsDetailForPlatformActivity>(Constant.EXTRA_STRING_ID to data.goodsCodeSale)
        }
    }

}
