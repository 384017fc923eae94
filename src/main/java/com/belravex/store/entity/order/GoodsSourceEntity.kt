package com.belravex.store.entity.order

/**
 * 商品溯源: declarationImages goes to PhotoViewActivity, which reads it as a string ArrayList.
 */
data class GoodsSourceEntity(
    val goodsName: String,
    val customsCode: String,
    val clearanceNo: String?,
    val declarationImages: ArrayList<String>
)
