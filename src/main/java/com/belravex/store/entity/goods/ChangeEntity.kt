package com.belravex.store.entity.goods

/**
 des:改价接口返回实体
 **/
data class ChangeEntity(
    val changePriceResult: Map<String,SALE>
)
