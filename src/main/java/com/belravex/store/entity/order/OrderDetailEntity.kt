package com.belravex.store.entity.order

/**
 * 订单详情: amounts and times are strings as sent.
 */
data class OrderDetailEntity(
    val orderSn: String?,
    val orderStatus: String?,
    val orderStatusDisplayName: String,
    val tradeMode: String?,
    val tradeModeName: String,
    val cancelExpiryTime: String?,
    val payVoucher: String?,
    val transactionNo: String?,
    val createTime: String?,
    val payTime: String?,
    val shippedTime: String?,
    val completeTime: String?,
    val userRemark: String?,
    val consignee: String,
    val consigneeMobile: String,
    val totalTax: String,
    val earning: String,
    val payAmount: String,
    val shippingFee: String,
    val totalDiscount: String,
    val goodsAmount: String,
    val fullAddress: String,
    val promotionUserType: String,
    val promotionUsername: String,
    val promotionUserTypeName: String,
    val allowCancelByBusinessUser: String,//"1" 商家可取消
    val goodsList: List<Goods>
) {
    /**
     * Same field names as OrderListEntity.Goods (see there), plus finalPrice.
     */
    data class Goods(
        val thumbImgUrl: String,
        val goodsNameSale: String,
        val goodsCodeSale: String,
        val spec: String,
        val specName: String?,
        val specQty: String,
        val expiryDate: String?,
        val finalPrice: String
    )
}
