/*
 * Serializable account, password and phone, where only phone may be reassigned.
 */
package com.belravex.store.entity.user

import java.io.Serializable

data class CreateAccountEntity(
    val account : String,
    val password : String,
    var phone : String
) : Serializable
