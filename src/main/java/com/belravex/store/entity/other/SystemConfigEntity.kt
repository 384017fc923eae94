package com.belravex.store.entity.other

/**
 * 系统配置
 */
class SystemConfigEntity(
  val homePageSetGray: Boolean
)
