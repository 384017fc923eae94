/*
 * Paged coupon listing, with BasePageEntity typed by the nested Item row class.
 */
package com.belravex.store.entity.active

import com.belravex.store.entity.other.BasePageEntity

class CouponListEntity : BasePageEntity<CouponListEntity.Item>() {
    /**
     * Every field is a non-null String, so values and times are kept as unparsed text.
     */
    data class Item(
        val bonusId : String,
        val bonusName : String,
        val bonusUseId : String,
        val bonusValue : String,
        val receiveLimit : String,
        val status : String,
        val thresholdValue : String,
        val useEndTime : String,
        val useStartTime : String
    )
}
