/*
 * Extends BasePageEntity with Item as its type argument and adds no fields.
 */
package com.belravex.store.entity.order

import com.belravex.store.entity.other.BasePageEntity

class EarningsHistoryEntity : BasePageEntity<EarningsHistoryEntity.Item>() {
    /**
     * Keeps both the raw status and its statusDesc text.
     */
    data class Item(
        val amount: String,
        val createTime: String,
        val reason: String,
        val statusDesc: String, // 状态描述
        val status: String,
        val withdrawNo: String
    )
}
