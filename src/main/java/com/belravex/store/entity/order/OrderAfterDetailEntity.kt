/*
 * Models the after-sale detail that both orderAfterDetail and orderAfterStoreDetail answer: the
 * request's status, return shipment, refund and contact. It also carries optional attachments,
 * grouped for display, and a list of returned goods lines.
 */
package com.belravex.store.entity.order

/**
 * 售后详情
 */
data class OrderAfterDetailEntity(
    val afterSaleStatusCode: String?,
    val afterSaleStatusName: String,
    val billNo: String,
    val orderSubNo: String,
    val returnGoodsAddress: String,
    val returnGoodsLogisticsCompanyName: String,
    val returnGoodsWaybill: String,
    val returnGoodsFreight: String,
    val refundSum: String,
    val receptionRemark: String?,
    val retNextWorkContactsName: String,
    val retNextWorkTel: String,
    val formatCreateTime: String,
    val attachmentList: List<Attachment>?,
    val retNextDetailVOList: List<RetNextDetailVO>
) {
    /**
     * Attachments are grouped by attachmentType, and each group is titled with attachmentName.
     */
    data class Attachment(
        val attachmentType: String,
        val attachmentName: String,
        val path: String
    )

    /**
     * One returned goods line. wrongNum, like the refund and freight amounts above, stays a string
     * as sent, so any arithmetic has to parse it first.
     */
    data class RetNextDetailVO(
        val goodsNameSale: String,
        val expiryDate: String,
        val thumbImgUrl: String,
        val specName: String,
        val wrongNum: String,
        val refundReason: String,
        val refundRemark: String
    )
}
