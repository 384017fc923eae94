/*
 * Holds coupons split into available and unavailable lists of the nested Coupon type; only Coupon,
 * not this outer class, implements Serializable.
 */
package com.belravex.store.entity.active

import java.io.Serializable

data class CouponSelectEntity(
        val availableList : List<Coupon>,
        val unavailableList : List<Coupon>
) {
    /**
     * id is the only nullable field.
     */
    data class Coupon(
            val amount : String,
            val id : String?,
            val isUsable : Boolean,
            val promoteChannel : String,
            val name : String,
            val thresholdValue : String,
            val useEndTime : String,
            val useStartTime : String
    ):Serializable
}
