package com.belravex.store.entity.order

import com.belravex.store.entity.other.BasePageEntity
import java.io.Serializable

/**
 * 实名认证列表
 */
class IdCardListEntity : BasePageEntity<IdCardListEntity.IdCard>() {
    /**
     * Serializable because it is returned in an intent. isDefault ("1" = default) is private and
     * read through isDefault(), the form the callers use.
     */
    data class IdCard(
        val id: String,
        val name: String,
        val idCardNumber: String,
        val idCardFront: String?,
        val idCardReverse: String?,
        private val isDefault: String
    ) : Serializable {
        fun isDefault() = isDefault
    }
}
