/*
 * Declares a discount activity type that extends BasePageEntity, typed over its nested Item.
 */
package com.belravex.store.entity.active

import com.belravex.store.entity.other.BasePageEntity

class DiscountEntity : BasePageEntity<DiscountEntity.Item>() {
    /**
     * Times and status stay raw strings, and only isEnabled is typed as Boolean.
     */
    data class Item(
        val activityName: String,
        val activityRuleDesc: String,
        val activityRules: String,
        val endTime: String,
        val id: String,
        val isEnabled: Boolean,
        val startTime: String,
        val status: String
    )
}
