/*
 * Pairs a product's sale code, image and name with its buyer count, all held as Strings.
 */
package com.belravex.store.entity.member

data class MemberGoodsEntity(
    val buyerNum: String,
    val goodsCodeSale: String,
    val goodsImg: String,
    val goodsName: String
)
