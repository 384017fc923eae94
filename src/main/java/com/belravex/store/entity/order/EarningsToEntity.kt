/*
 * A BasePageEntity of pending earnings, as earningUnRecord answers; each Item holds an orderSn
 * with an optional fee and comment.
 */
package com.belravex.store.entity.order

import com.belravex.store.entity.other.BasePageEntity

/**
 * 待入账收益
 */
class EarningsToEntity : BasePageEntity<EarningsToEntity.Item>() {
    data class Item(
        val createTime: String,
        val orderStatusDesc: String,
        val orderSn: String,
        val fee: String?,// 带符号时原样显示
        val sourceTypeDesc: String,
        val comment: String?
    )
}
