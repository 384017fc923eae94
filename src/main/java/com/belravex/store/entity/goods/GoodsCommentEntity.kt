/*
 * Models one page of goods comments by passing Item as the type argument of BasePageEntity. Each
 * Item holds the commenter's details, the content and a list of GoodsCommentPictureVO pictures.
 */
package com.belravex.store.entity.goods

import com.belravex.store.entity.other.BasePageEntity

class GoodsCommentEntity : BasePageEntity<GoodsCommentEntity.Item>() {
    data class Item(
        val commentHeadImg: String,
        val commentName: String,
        val content: String,
        val createTime: String,
        val goodsCodeSale: String,
        val goodsCommentPictureVOList: List<GoodsCommentPictureVO>,
        val id: String
    )

    /**
     * Each picture holds its own commentId, id, sort value and URL, all as strings.
     */
    data class GoodsCommentPictureVO(
        val commentId: String,
        val id: String,
        val sort: String,
        val url: String
    )
}
