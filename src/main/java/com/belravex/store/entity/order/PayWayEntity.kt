/*
 * Holds a transaction number, request URL and the offered payment options, each with extra JSON as
 * text.
 */
package com.belravex.store.entity.order

data class PayWayEntity(
    val askPayUrl: String,
    val paymentListVO: List<PaymentVO>,
    val transactionNo: String
){
    data class PaymentVO(
        val alias: String,
        val extraJson: String,
        val id: String, //支付ID
        val name: String
    )
}
