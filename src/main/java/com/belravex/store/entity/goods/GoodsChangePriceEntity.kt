/*
 * Holds price-change data for one sale goods item: its code, name, id, picture URL, type and
 * value, plus a list of specs. Each spec gives min/max bounds for pay price, platform price,
 * profit, taxes and unit price, all held as strings.
 */
package com.belravex.store.entity.goods

data class GoodsChangePriceEntity(
    val goodsCodeSale: String,
    val goodsNameSale: String,
    val goodsSaleId: String,
    val goodsSalePictureUrl: String,
    val goodsSpecList: List<GoodsSpec>,
    val remitType: String,
    val type: String,
    val value: String
) {
    /**
     * Value is the only mutable and nullable field here, so a spec's value can be set or cleared
     * after construction, while every other field stays fixed.
     */
    data class GoodsSpec(
        val payPriceMax: String,
        val payPriceMin: String,
        val platformPriceMax: String,
        val platformPriceMin: String,
        val profitMax: String,
        val profitMin: String,
        val spec: String,
        val taxesMax: String,
        val taxesMin: String,
        val type: String,
        val unitPriceMax: String,
        var value: String?,
        val unitPriceMin: String
    )
}
