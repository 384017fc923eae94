/*
 * Extends BasePageEntity with Item as its type argument and adds a types list of name-value pairs.
 */
package com.belravex.store.entity.order

import com.belravex.store.entity.other.BasePageEntity

class EarningsDetailEntity(val types: List<Type>) : BasePageEntity<EarningsDetailEntity.Item>() {
    data class Type(
        val name: String,
        val value: String
    )
    
    /**
     * Amounts and times are held as plain strings.
     */
    data class Item(
        val amount: String, // 收益金额
        val bizName: String,
        val comment: String, // 备注信息
        val createTime: String // 创建时间
    )
}
