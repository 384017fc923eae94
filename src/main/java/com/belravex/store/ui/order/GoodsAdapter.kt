/*
 * Binds each goods line of one order into a row showing thumbnail, name, spec, quantity and expiry
 * date, and makes every row open the same order's detail screen.
 */
package com.belravex.store.ui.order

import android.widget.ImageView
import android.widget.TextView
import com.belravex.store.Constant
import com.bumptech.glide.Glide
import com.belravex.store.R
import com.belravex.store.entity.order.OrderListEntity
import com.belravex.store.utils.refererUrl
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import org.jetbrains.anko.support.v4.startActivityForResult

class GoodsAdapter(private val fragment: OrderListForPlatformActivity.OrderListFragment, private val item: OrderListEntity.Item, list: MutableList<OrderListEntity.Goods>) :
    _BaseRecyclerAdapter<OrderListEntity.Goods>(R.layout.item_list_order_goods, list) {
    override fun bindViewHolder(holder: _ViewHolder, position: Int, goods: OrderListEntity.Goods) {
        val image = holder.getView<ImageView>(R.id.iv_image)
        // Glide is bound to the ImageView, so the load follows that view's lifecycle.
        Glide.with(image).load(refererUrl(goods.thumbImgUrl)).into(image)
        holder.getView<TextView>(R.id.tv_name).text = goods.goodsNameSale
        holder.getView<TextView>(R.id.tv_attr).text = goods.specName
        // Quantity shows with an x prefix, for example specQty 3 gives x3.
        holder.getView<TextView>(R.id.tv_count).text = "x${goods.specQty}"
        holder.getView<TextView>(R.id.tv_date).text = goods.expiryDate
        holder.rootView.setOnClickListener {
            // The click uses the parent item's orderSn rather than anything from this goods line,
            // with request code 22.
            fragment.startActivityForResult<OrderDetailForPlatformActivity>(22, Constant.EXTRA_STRING_ID to item.orderSn)
        }
    }
}
