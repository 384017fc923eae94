/*
 * Holds sale-price fields for one goods code; prices, profit and taxes are nullable strings.
 */
package com.belravex.store.entity.goods

data class SALE(
    val changePriceType: String?,
    val goodsCodeSale: String,
    val id: String,
    val isChangePrice: Boolean,
    val platformPrice: String?,
    val profit: String?,
    val salePrice: String?,
    val taxes: String?
)
