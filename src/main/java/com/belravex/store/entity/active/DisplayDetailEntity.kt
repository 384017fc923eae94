/*
 * An immutable record of one display activity with its apply and participation state.
 */
package com.belravex.store.entity.active

/**
 * Every field is a non-null String, including image, time and status values, and none of them is
 * parsed here.
 */
data class DisplayDetailEntity(
    val activityName: String,
    val applyId: String,
    val demoImages: String,
    val description: String,
    val displayImages: String,
    val endTime: String,
    val id: String,
    val participateStatus:String,
    val participateStatusName: String,
    val participateStatusPrompt: String,
    val refuseReason: String,
    val shareImage: String,
    val startTime: String,
    val status: String,
    val statusName: String
)
