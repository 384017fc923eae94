/*
 * Serializable record of a verify-code result, where only code may be null.
 */
package com.belravex.store.entity.user

import java.io.Serializable

data class VerifyCodeEntity(
    val code: String?,
    val companyCode: String,
    val id: String,
    val name: String,
    val phone: String,
):Serializable
