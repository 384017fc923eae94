/*
 * Holds an order's number, status and goods lines; each line keeps fixed product data plus two
 * mutable fields, count and cause.
 */
package com.belravex.store.entity.order

data class OrderAfterRequestEntity(
    val goodsList: List<Goods>,
    val orderSn: String,
    val orderStatus: String
){
    /**
     * Only count and cause are var; count defaults to 0, while cause has no default and must be
     * passed in.
     */
    data class Goods(
        val categorySnapshot: String,
        val expiryDate: String,
        val finalPrice: String,
        val goodsCode: String,
        val goodsCodeSale: String,
        val goodsNameSale: String,
        val isMilk: Boolean,
        val maxApplyCount: Int,//最大可申请的退款商品数量
        val qty: String,//总数量
        val spec: String,
        val specQty: String,
        val thumbImgUrl: String,
        var count:Int = 0,//已填写的退款商品数量
        var cause:String//申请原因
    )
}
