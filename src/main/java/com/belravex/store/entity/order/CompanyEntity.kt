/*
 * Holds a provider record whose toString returns only providerName.
 */
package com.belravex.store.entity.order

data class CompanyEntity(
    val ordinary: String,
    val providerCode: String,
    val providerName: String
) {
    override fun toString(): String {
        return providerName
    }
}
