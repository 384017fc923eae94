/*
 * Paged coupon-management entity built on BasePageEntity with the nested Item as its row type;
 * unlike CouponListEntity rows, these rows implement Serializable.
 */
package com.belravex.store.entity.active

import com.belravex.store.entity.other.BasePageEntity
import java.io.Serializable

class CouponManagerEntity : BasePageEntity<CouponManagerEntity.Item>() {
    /**
     * isEnabled is the only Boolean; counts, value and times are all String.
     */
    data class Item(
        val bonusName : String,
        val bonusNumber : String,
        val bonusValue : String,
        val id : String,
        val provideType : String,
        val isEnabled : Boolean,
        val receiveLimit : String,
        val status : String,
        val thresholdValue : String,
        val unUseNumber : String,
        val useEndTime : String,
        val useStartTime : String,
        val usedNumber : String
    ):Serializable
}
