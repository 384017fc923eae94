package com.belravex.store.entity.goods

/**
 des:商品分类
 **/
data class CategoryEntity(
    val goodsTypeAttributeVOList: List<Any>,
    val goodsTypeBrandVOList: List<Any>,
    val id: String,
    val name: String,
    val picture: String,
    val pid: String,
    val pidUrl: String,
    val rank: String,
    val sort: String
)
