/*
 * An immutable value holding an amount, a description and an id, all as strings.
 */
package com.belravex.store.entity.active

data class DiscountListEntity(
    val amount: String,
    val desc: String,
    val id: String
)
