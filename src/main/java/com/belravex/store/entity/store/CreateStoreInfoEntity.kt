/*
 * Three immutable lists of image strings, plus an id and a status, both Strings.
 */
package com.belravex.store.entity.store

data class CreateStoreInfoEntity(
    val authImageList: List<String>,
    val chestImageList: List<String>,
    val chestSiteImageList: List<String>,
    val id: String,
    val status: String
)
