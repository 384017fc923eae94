/*
 * Holds one activity's name, batch, goods, spec and share-card image details, each as a non-null
 * string.
 */
package com.belravex.store.entity.active

data class ActiveInfoEntity(
    val activityName: String,
    val batchNo: String,
    val goodsName: String,
    val content: String,
    val goodsCodeSale: String,
    val spec: String,
    val specQty: String,
    val wxShareCardImg: String,
)
