/*
 * Immutable model of one goods item's detail page: prices, taxes, control and room codes are kept
 * as strings, with an optional featured comment and an optional material entry nested inside.
 */
package com.belravex.store.entity.goods

/**
 * Every field except isOnShelf is read-only, so only shelf status can change in place; other edits
 * need copy().
 */
data class GoodsDetailEntity(
    val goodsBrandManual: String,
    val goodsCodeSale: String,
    val goodsCommentVO: Comment?,
    val commentNumber: String,
    val goodsNameSale: String,
    val goodsSaleDescribeContent: String,
    val goodsSaleMaterialVO: MaterialListEntity.Item?,
    val goodsSalePictureUrlList: List<String>,
    val id: String,
    val managementType: String,
    val retailPrice: String,
    val showRetailTaxesPrice: String,
    val taxesByRetail: String,
    val salePriceMin: String?,
    val showSaleTaxesPrice: String,
    val basicUnit: String,
    val taxes: String,
    val profit: String, //利润 字段
    val chineseManual: String,
    val tradeType: String,
    var isOnShelf: Boolean,
    val goodsTag: String,
    val controlIsSale: String,
    val controlName: String,
    val controlStatus: String,
    val controlReject: String,
    val controlCode: String,
    val roomCode: String,
    val roomStatus: String
) {

    data class ImageList(
        val id: String,
        val url: String
    )

    /**
     * The single comment held in goodsCommentVO, with its own picture list.
     */
    data class Comment(
        val commentHeadImg: String,
        val commentName: String,
        val content: String,
        val createTime: String,
        val goodsCodeSale: String,
        val goodsCommentPictureVOList: List<GoodsCommentPictureVO>,
        val id: String
    )


    /**
     * Each picture points back to its comment through commentId; sort is a String, so ordering by
     * it compares text, putting "10" before "9".
     */
    data class GoodsCommentPictureVO(
        val commentId: String,
        val id: String,
        val sort: String,
        val url: String
    )


}
