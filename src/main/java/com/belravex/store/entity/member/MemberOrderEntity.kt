package com.belravex.store.entity.member

/**
 * Quantity and amount are kept as strings, so parse them before doing any arithmetic.
 */
data class MemberOrderEntity(
    val buySpecCount: String,//   string           购买数量
    val goodsCodeSale: String,//    商品销售码
    val goodsImg: String,//     string      商品图片地址
    val goodsName: String,//  商品名称
    val orderCreateTimeStr: String,//  string  创建时间
    val orderSn: String,//      订单号
    val payAmount: String //    付款金额
)
