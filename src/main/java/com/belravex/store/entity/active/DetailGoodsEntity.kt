/*
 * Describes a page of goods by subclassing BasePageEntity with the nested Item type as its type
 * argument, so this class adds only the row shape.
 */
package com.belravex.store.entity.active

import com.belravex.store.entity.other.BasePageEntity

class DetailGoodsEntity : BasePageEntity<DetailGoodsEntity.Item>() {
    /**
     * Each goods row holds prices, profit, taxes and sale count as strings, so any arithmetic must
     * parse them first; only the shelf, recommend and price-change flags are Booleans.
     */
    data class Item(
        val changePriceType: String,
        val discountActivityId: String,
        val goodsCodeSale: String,
        val goodsId: String,
        val goodsNameSale: String,
        val goodsSalePictureUrl: String,
        val isChangePrice: Boolean,
        val isOnShelf: Boolean,
        val isRecommend: Boolean,
        val profit: String,
        val saleNumber: String,
        val salePrice: String,
        val taxes: String,
        val tradeType: String
    )
}
