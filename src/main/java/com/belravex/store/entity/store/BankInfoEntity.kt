/*
 * Immutable holder for a payee's bank account, bank and identity-card fields, with no logic of its
 * own.
 */
package com.belravex.store.entity.store

/**
 * Every field is a String, so flag-like values such as isNetSign and remitType come as text.
 */
data class BankInfoEntity(
    val accountName: String,
    val bankCardNumber: String,
    val bankName: String,
    val bankNumber: String,
    val bankReservedPhone: String,
    val depositBank: String,
    val id: String,
    val idCardFront: String,
    val idCardReverse: String,
    val isNetSign: String,
    val payeeIdCard: String,
    val remitType: String,
    val face: String,
    val remitTypeName: String,
    val shopMemberId: String
)
