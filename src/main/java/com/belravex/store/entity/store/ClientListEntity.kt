/*
 * Page of client rows, with paging taken from BasePageEntity and typed to Item.
 */
package com.belravex.store.entity.store

import com.belravex.store.entity.other.BasePageEntity

class ClientListEntity : BasePageEntity<ClientListEntity.Item>() {
    /**
     * One client row; isPassAuth is a String, not a Boolean.
     */
    data class Item(
            val id: String,
            val headUrl: String,
            val isPassAuth: String,
            val userName: String,
            val phone: String
    )
}
