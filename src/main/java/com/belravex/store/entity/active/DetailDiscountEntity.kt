/*
 * Immutable holder for a discount activity's name, rules, sender and id.
 */
package com.belravex.store.entity.active

data class DetailDiscountEntity(
    val activityRuleDesc: String,
    val activityRules: String,
    val activityName: String,
    val sender: String,
    val id: String
)
