/*
 * Holds profile strings; name, phone, headUrl, briefIntroduction and wxQrCode are mutable, other
 * fields fixed.
 */
package com.belravex.store.entity.store

data class VdianInfoEntity(
    var briefIntroduction : String,
    val code : String,
    var headUrl : String,
    val id : String,
    var name : String,
    val officialAccounts : String,
    var phone : String,
    val type : String,
    val shopMemberId : String,
    var wxQrCode : String
)
