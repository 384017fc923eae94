/*
 * A BasePageEntity of orders, shared by the orderList and vOrderList answers. Each Item carries
 * its goods lines as Goods, the shape OrderDetailEntity.Goods also uses but without finalPrice.
 */
package com.belravex.store.entity.order

import com.belravex.store.entity.other.BasePageEntity

/**
 * 订单列表
 */
class OrderListEntity : BasePageEntity<OrderListEntity.Item>() {
    /**
     * goodsList is a MutableList, so a holder can change an order's lines in place; tradeMode and
     * orderStatus may be null.
     */
    data class Item(
        val orderSn: String,
        val tradeMode: String?,
        val orderStatus: String?,
        val orderStatusDisplayName: String,
        val earning: String,
        val payAmount: String,
        val expiryTime: String,
        val isShareBuy: String,
        val promotionUserId: String,
        val promotionUsername: String,
        val promotionUserTypeName: String,
        val goodsList: MutableList<Goods>
    )

    /**
     * Keeps the field names of OrderDetailEntity.Goods, whose JSON OrderCommentActivity reads as
     * this class.
     */
    data class Goods(
        val thumbImgUrl: String,
        val goodsNameSale: String,
        val goodsCodeSale: String,
        val spec: String,
        val specName: String?,
        val specQty: String,
        val expiryDate: String?
    )
}
