/*
 * Binds the paged base type to Item, giving a page of shipping addresses.
 */
package com.belravex.store.entity.order

import com.belravex.store.entity.other.BasePageEntity
import java.io.Serializable

/**
 * 收货地址列表
 */
class AddressListEntity : BasePageEntity<AddressListEntity.Item>() {
    /**
     * Only isDefault is mutable, so the default flag can change in place; Serializable permits
     * Java serialization of a row.
     */
    data class Item(
        val address: String,
        val district: String,
        val id: String,
        var isDefault: String,
        val municipality: String,
        val name: String,
        val phone: String,
        val province: String,
        val provinceName: String,
        val municipalityName:String,
        val districtName:String):Serializable
}
