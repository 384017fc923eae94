/*
 * Holds one product's purchase figures for a member; every count, price and amount is kept as a
 * String.
 */
package com.belravex.store.entity.member

data class MemberBuyGoodsEntity(
    val buyOrderCount: String,  //当月购买订单数量
    val buySpecCount: String,  //当月购买商品规格数量
    val goodsCodeSale: String,
    val goodsImg: String,
    val goodsName: String,
    val perOrderPrice: String,
    val totalPayAmount: String
)
