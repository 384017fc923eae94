/*
 * Two user counts, both held as Strings rather than numbers.
 */
package com.belravex.store.entity.store

data class ClientCountEntity(
    val userCount: String,
    val userDayUpCount: String
)
