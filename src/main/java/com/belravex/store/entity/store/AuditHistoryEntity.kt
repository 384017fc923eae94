package com.belravex.store.entity.store

import com.belravex.store.entity.other.BasePageEntity

/**
 * A page of Item rows; the list and the page check come from BasePageEntity.
 */
class AuditHistoryEntity : BasePageEntity<AuditHistoryEntity.Item>(){


  /**
   * authorizedLetter : 审批信id
   * createTime : 创建时间
   * id : 列表id
   * message ：审批信说明
   * statusName : 状态
   */
  data class Item(
    val authorizedLetter : String,
    val createTime : String,
    val id : String,
    val message: String,
    val status: String,
    val statusName : String
  )
}
