/*
 * Holds pre-order goods lines with a share-buy flag and activity name; every scalar field, prices
 * and quantities included, is a String.
 */
package com.belravex.store.entity.order

data class PreOrderEntity(
    val goodsList: List<Goods>,
    val isShareBuy: String,
    val tmpActivityName: String
){
    /**
     * newGoodsAmountWithTax is the only var and the only nullable field, so it alone can be
     * reassigned after construction or hold null.
     */
    data class Goods(
        val finalPrice: String,
        val goodsAmount: String,
        val goodsCode: String,
        val goodsCodeSale: String,
        val goodsNameSale: String,
        val isModifiedPrice: String,
        var newGoodsAmountWithTax: String?,//价格
        val realQty: String,
        val saleBatchNo: String,
        val spec: String,
        val specName: String,
        val specQty: String,//数量
        val thumbImgUrl: String,
        val totalTax: String,
        val tradeMode: String,
        val wareSeatCode: String,
        val expiryDate:String
    )
}
