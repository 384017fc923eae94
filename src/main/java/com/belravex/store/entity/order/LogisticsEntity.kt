package com.belravex.store.entity.order

/**
 * 物流轨迹: the detail call answers a list of TrackingInfo, newest first.
 */
class LogisticsEntity {
    data class TrackingInfo(
        val content: String,
        val time: String
    )
}
