package com.belravex.store.entity.goods

/**
 * A tab of the material categories: name is the title, value the code sent as "type".
 */
data class NameValueEntity(
    val name: String,
    val value: String
)
