/*
 * Describes a paged brand list by giving BasePageEntity the nested Item type; each item carries
 * brand names, images and an optional BrandArticleMaterialVO article.
 */
package com.belravex.store.entity.goods

import com.belravex.store.entity.other.BasePageEntity

/**
 * 品牌列表
 */
class BrandListEntity : BasePageEntity<BrandListEntity.Item>() {
    /**
     * Only the article field is nullable, so code reading an item must handle one without an
     * article.
     */
    data class Item(
        val brandArticleMaterialVO: BrandArticleMaterialVO?,
        val goodsBrandCode: String,// 品牌编码
        val goodsBrandLogo: String,// 品牌标志
        val goodsBrandName: String,// 品牌名称
        val coverImage: String,// 封面图
        val anotherName: String,// 品牌副名称
        val englishName: String,// 品牌英文名
    )

    /**
     * 品牌后台文章内容VO
     */
    data class BrandArticleMaterialVO(
        val content: String,// 编辑内容
        val id: String,// 文章ID
        val imageList: List<String>,// 图片地址
        val title: String,// 标题
    )
}
