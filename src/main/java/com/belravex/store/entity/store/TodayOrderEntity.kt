/*
 * Order count, paid amount and dayUpCount, all held as Strings.
 */
package com.belravex.store.entity.store

data class TodayOrderEntity(
    val orderCount: String,
    val paidAmount: String,
    val dayUpCount: String
)
