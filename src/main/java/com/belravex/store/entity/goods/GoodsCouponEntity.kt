package com.belravex.store.entity.goods

/**
 * 商品优惠券
 */
data class GoodsCouponEntity(
    val bonusName: String,//优惠券名称
    val bonusValue: String,//优惠券金额
    val id: String,//优惠券id
    val thresholdValue: String,//最低消费金额
    var isReceive: Boolean,//是否已领取
    val useEndTime: String,//使用结束时间
    val promoteChannel: String,
    val sender: String,
    val useStartTime: String,//使用开始时间

)
