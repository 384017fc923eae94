/*
 * Parameterizes BasePageEntity with Item, so the page's entries are Item records, each carrying
 * its own nested list of GoodsVO goods.
 */
package com.belravex.store.entity.goods

import com.belravex.store.entity.other.BasePageEntity

/**
 des:管控商品
 **/
class ControlGoodsEntity: BasePageEntity<ControlGoodsEntity.Item>() {
    /**
     * One group with its own code, cover image and name, which owns the GoodsVO entries in
     * goodsVOList.
     */
    data class Item(
        val code: String,
        val coverImage: String,
        val goodsVOList: List<GoodsVO>,
        val id: String,
        val name: String
    )

    /**
     * Every field here is typed String, including status-like values such as isApply and
     * verifyStatus.
     */
    data class GoodsVO(
        val goodsBrandCountryFlag: String,
        val goodsNameSale: String,
        val goodsNumber: String,
        val goodsSalePictureUrl: String,
        val goodsTag: String,
        val tradeType: String,
        val id: String,
        val isApply: String,
        val verifyStatus: String,
        val rejectReason: String
    )
}
