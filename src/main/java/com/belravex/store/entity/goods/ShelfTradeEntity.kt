package com.belravex.store.entity.goods

/**
 * 贸易方式: a data class, since selections are kept in a HashSet.
 */
data class ShelfTradeEntity(
    val name: String,
    val code: String
)
