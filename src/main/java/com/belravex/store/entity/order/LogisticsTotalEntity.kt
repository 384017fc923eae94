package com.belravex.store.entity.order

/**
 * One status step of an order, with the shipments behind it.
 */
data class LogisticsTotalEntity(
    val displayName: String?,
    val description: String?,
    val logTime: String,
    val logisticsSummaryList: List<LogisticsSummary>
) {
    data class LogisticsSummary(
        val providerName: String,
        val trackNo: String,
        val providerCode: String
    )
}
