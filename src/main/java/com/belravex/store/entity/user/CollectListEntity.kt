/*
 * Binds BasePageEntity to the nested Collect row type, adding nothing else.
 */
package com.belravex.store.entity.user

import com.belravex.store.entity.other.BasePageEntity

class CollectListEntity : BasePageEntity<CollectListEntity.Collect>() {

    /**
     * Goods fields are read-only strings; only isCheck is mutable and starts false when omitted.
     */
    data class Collect(
        val goodsNumber : String,
        val goodsBrandCountryFlag : String,
        val goodsSalePictureUrl : String,
        val id : String,
        val goodsNameSale : String,
        val goodsCodeSale : String,
        val shopPrice : String,
        val storePrice : String,
        val url : String,
        val goodsTag : String,
        var isCheck : Boolean = false
    )
}
