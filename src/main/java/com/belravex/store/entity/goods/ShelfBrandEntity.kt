/*
 * Pairs a brand code with its name; neither may be null.
 */
package com.belravex.store.entity.goods

data class ShelfBrandEntity(
    val goodsBrandCode: String,  // 品牌code
    val goodsBrandName: String,  // 品牌名称
)
