package com.belravex.store.entity.order

/**
 * Balances and earnings are Strings, so convert them before summing or comparing.
 */
data class EarningsEntity(
    val balanceUsable: String, // 可用余额
    val bankCardNumber: String, // 银行卡号
    val bankName: String, // 银行名称
    val earningRecorded: String, // 已录入收益
    val earningUnrecorded: String // 未录入收益
)
