/*
 * Carries three member counts, each typed as a String, not a number.
 */
package com.belravex.store.entity.member

data class MemberTodayEntity(
    val increaseNum: String,
    val orderUserNum: String,
    val visitNum: String
)
