package com.belravex.store.entity.order

/**
 * Every amount is a String, so parse it before doing arithmetic or comparing values.
 */
data class CalcOrderFeeEntity(
    val activityDiscount: String, // 商品优惠金额
    val bonusDiscount: String, // 积分抵扣金额
    val expectedReturn: String, // 预计返利金额
    val payAmount: String, // 实付金额
    val shippingFee: String, // 配送费
    val totalDiscount: String, // 总抵扣金额
    val goodsPrice: String, // 商品总金额
    val totalTax: String // 商品税费
)
