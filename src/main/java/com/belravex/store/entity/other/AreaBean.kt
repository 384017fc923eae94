package com.belravex.store.entity.other

/**
 * 区域bean
 */
data class AreaBean(
  val areaCode : String,
  val areaName : String,
  val level : String,
  val parentCode : String
)
