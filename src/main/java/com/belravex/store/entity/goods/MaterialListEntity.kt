/*
 * Models one page of material items as plain data classes, each item nesting its images,
 * per-member click and share figures and optional brand details.
 */
package com.belravex.store.entity.goods

import com.belravex.store.entity.other.BasePageEntity

/**
 * Gets its paging from BasePageEntity, with Item as the element type.
 */
class MaterialListEntity : BasePageEntity<MaterialListEntity.Item>() {
    /**
     * Counts such as giveLikeNum and viewNum are strings, so parse them before doing arithmetic;
     * the three brand fields are nullable vars and can be set after construction.
     */
    data class Item(
        /**素材内容*/
        val content: String,
        val createTime: String,
        /**点赞数*/
        val giveLikeNum: String,
        val id: String,
        /**素材图片结果集*/
        val imageVOList: List<ImageVO>,
        /**标题*/
        val title: String,
        var goodsBrandName: String?,
        var goodsBrandLogo: String?,
        var goodsBrandCode: String?,
        /**素材类型*/
        val type: String,
        /**浏览数*/
        val viewNum: String,
        /**素材标签*/
        val subType: String,
        //是否含有二维码，true：含有二维码；false：不含二维码
        val hasQrcode: Boolean,
        val memberShopMaterialInfo: MemberShopMaterialInfo,
        val goodsBrandExtendListVO: GoodsBrandExtendListVO?
    )

    /**
     * These counts are Int, unlike the string counts in Item.
     */
    data class MemberShopMaterialInfo(
        val clickNum: Int,
        val clickUserNum: Int,
        val getUserNum: Int,
        val isDownload: Boolean,
        val isShare: Boolean
    )

    data class ImageVO(
        val id: String,
        val url: String
    )


    /**
     * Every field here is non-null, but Item holds this object as nullable.
     */
    data class GoodsBrandExtendListVO(
        val anotherName: String,
        val coverImage: String,
        val englishName: String,
        val goodsBrandCode: String,
        val goodsBrandLogo: String,
        val goodsBrandName: String
    )
}
