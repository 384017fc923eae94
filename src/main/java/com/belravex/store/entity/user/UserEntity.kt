/*
 * Plain record of the logged-in user; its token is read by the request interceptor.
 */
package com.belravex.store.entity.user

data class UserEntity(
    val shopMemberType: String,
    val token: String,
    val username: String
)
