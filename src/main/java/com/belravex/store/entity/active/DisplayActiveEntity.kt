/*
 * Declares a display activity type that extends BasePageEntity, typed over its nested Item row.
 */
package com.belravex.store.entity.active

import com.belravex.store.entity.other.BasePageEntity

class DisplayActiveEntity : BasePageEntity<DisplayActiveEntity.Item>() {
    /**
     * Each status code and participateStatus code comes paired with its own name field, so codes
     * and labels are stored separately.
     */
    data class Item(
        val activityName: String,
        val endTime: String,
        val id: String,
        val participateStatus: String,
        val participateStatusName: String,
        val shareImage: String,
        val shopNumber: String,
        val startTime: String,
        val status: String,
        val statusName: String
    )
}
