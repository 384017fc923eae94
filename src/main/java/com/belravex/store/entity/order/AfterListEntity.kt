/*
 * Binds the paged base type to Item, whose records each nest goods lines as RetNextDetailVO.
 */
package com.belravex.store.entity.order

import com.belravex.store.entity.other.BasePageEntity

/**
 * 售后列表
 */
class AfterListEntity : BasePageEntity<AfterListEntity.Item>() {
    /**
     * Status comes as a code plus a display name; the detail list is declared non-null.
     */
    data class Item(
        val afterSaleStatusCode: String,
        val afterSaleStatusName: String,
        val billNo: String,
        val billStatus: String,
        val orderSubNo: String,
        val applyOrigin:String,
        val retNextDetailVOList: List<RetNextDetailVO>,
    )

    /**
     * Every field, wrongNum included, is typed String.
     */
    data class RetNextDetailVO(
        val expiryDate: String,
        val goodsNameSale: String,
        val refundReason: String,
        val refundRemark: String,
        val spec: String,
        val specCode: String,
        val specName: String,
        val thumbImgUrl: String,
        val wrongNum: String
    )
}
