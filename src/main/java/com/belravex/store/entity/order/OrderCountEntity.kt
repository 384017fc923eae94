package com.belravex.store.entity.order

/**
 * Description : 各个stage的订单数量实体类
 */
data class OrderCountEntity(
    val afterSaleCount: String,
    val haveFinishedCount: String,
    val waitEndCount: String,
    val waitPayCount: String,
    val waitReceiveCount: String,
    val waitSendCount: String
)
