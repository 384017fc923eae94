/*
 * Holds a name, a code and a nullable value.
 */
package com.belravex.store.entity.user

data class DataEntity(
    val name : String,
    val value : String?,
    val code : String
) {
    /**
     * Returns only name, replacing the data class's default listing of every field.
     */
    override fun toString() : String {
        return name
    }
}
