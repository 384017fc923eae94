/*
 * Holds one app version record; isForceUpdate is its only Boolean, every other field is String.
 */
package com.belravex.store.entity.user

data class UpdateEntity(
    val description: String,
    val id: String,
    val isForceUpdate: Boolean,
    val name: String,
    val os: String,
    val rank: String,
    val saleChannelCode: String,
    val url: String,
    val version: String
)
