/*
 * Holds a category's child data: brand entries, banners that reuse HomeEntity.Banner, and a type
 * tree whose Tree nodes list Children.
 */
package com.belravex.store.entity.goods

import com.belravex.store.entity.home.HomeEntity

data class CategoryChildEntity(
    val brandGoodsTypeVOList: List<BrandGoodsTypeVO>,
    val goodsTypeAdvertVOList: List<HomeEntity.Banner>,
    val treeList: List<Tree>
) {
    data class BrandGoodsTypeVO(
        val anotherName: String,
        val firstTypeId: String,
        val goodsBrandCode: String,
        val goodsBrandLogo: String,
        val goodsBrandName: String
    )

    /**
     * Children has no children field of its own, so this tree stops at two levels.
     */
    data class Tree(
        val children: List<Children>,
        val id: String,
        val name: String,
        val picture: String,
        val pid: String,
        val rank: String
    )

    /**
     * Has the same fields as Tree, minus the children list.
     */
    data class Children(
        val id: String,
        val name: String,
        val picture: String,
        val pid: String,
        val rank: String
    )
}
