/*
 * Immutable holders nesting one sale goods item, its batch list and each batch's pack list;
 * quantities and prices are kept as strings, so callers must parse them.
 */
package com.belravex.store.entity.goods

data class GoodsAttrEntity(
        val basicUnit: String,
        val batchVOList: List<BatchVO>,
        val goodsCodeSale: String,
        val goodsNameSale: String,
        val goodsSalePictureUrl: String,
        val saleId: String
) {
        /**
         * One stock batch, which owns its own pack list.
         */
        data class BatchVO(
                val availableQuantity: String,
                val expireDate: String,
                val freezeQuantity: String,
                val inQuantity: String,
                val packList: List<Pack>,
                val saleBatchNo: String
        )

        /**
         * Price and quantity fields for one pack; only startQuantity and limitQuantity are typed
         * as Int, not String.
         */
        data class Pack(
                val limitQuantity: Int,
                val quantity: String,
                val salePrice: String,
                val showSaleTaxesPrice: String,
                val startQuantity: Int,
                val profit: String,
                val taxesByUnit: String,
                val taxes: String,
                val unitPrice: String,
                val showUnitTaxesPrice: String
        )
}
