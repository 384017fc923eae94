/*
 * Carries only bankAuditStatus, as a plain class, so it has no data-class equals or copy.
 */
package com.belravex.store.entity.store

class UpdateAccountEntity(
    val bankAuditStatus: String
)
