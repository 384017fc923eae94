/*
 * Summarises member user counts and the average order price, with a nested list of sold products.
 */
package com.belravex.store.entity.member

data class MemberHistoryEntity(
    val notOrderUserNum: String,
    val orderUserNum: String,
    val perOrderPrice: String,
    val saleGoodsList: List<SaleGoods>,
    val totalUserNum: String
) {

    /**
     * Has the same four fields as MemberGoodsEntity, but is a separate type.
     */
    data class SaleGoods(
        val buyerNum: String,
        val goodsCodeSale: String,
        val goodsImg: String,
        val goodsName: String
    )
}
