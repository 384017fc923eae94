/*
 * Models a paged list of store goods: StoreGoodsEntity is a BasePageEntity parameterized with its
 * nested Item, and each Item holds one product's sale data.
 */
package com.belravex.store.entity.goods

import com.belravex.store.entity.other.BasePageEntity

class StoreGoodsEntity : BasePageEntity<StoreGoodsEntity.Item>() {

    /**
     * Price, profit, tax, pricing-mode and flag fields are var, so an Item can be updated in
     * place; isCheck is the only field with a default, false.
     */
    data class Item(
        val goodsCodeSale: String,
        val goodsNameSale: String,
        val goodsSalePictureUrl: String,
        val id: String,
        var profit: String?,
        val saleNumber: String,
        var salePrice: String?,
        var taxes: String?,
        var isOnShelf: Boolean,
        var isRecommend: Boolean,
        var isChangePrice: Boolean,
        var changePriceType:String?,//加价类型  0定价 1加价
        var platformPrice: String?,  //平台指导价格
        val tradeType: String,//经营模式 0直营 1品牌运营
        val controlIsSale: String,//商品售卖控制信息 0正常 1限制
        val controlName: String,//商品售卖控制名称
        val controlReject: String,//商品在售卖前端赋null标识
        val controlStatus: String,//商品售卖控制code
        val basicUnit: String,//基础单位

        var isCheck: Boolean = false

    )

}
