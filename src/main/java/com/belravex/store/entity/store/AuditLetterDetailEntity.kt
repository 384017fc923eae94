package com.belravex.store.entity.store

/**
 * 审批信详情
 */
data class AuditLetterDetailEntity(
  val authorizedLetter : String, //审批信id
  val id : String, //列表id
  val message: String, //审批信说明
  val status: String,
  val statusName: String //状态文本
)
