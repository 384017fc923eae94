/*
 * Pairs an order number with its paid amount, both held as strings.
 */
package com.belravex.store.entity.order

class CreateOrderEntity(
    val orderSn: String, // 订单编号
    val payAmount: String // 实付金额
)
