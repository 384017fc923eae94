package com.belravex.store.entity.goods

import com.belravex.store.entity.other.BasePageEntity

/**
 * Paged goods list: BasePageEntity is typed with the nested Item, so each page's entries are Item
 * rows.
 */
class GoodsEntity: BasePageEntity<GoodsEntity.Item>() {
    /**
     * Prices, taxes, profit and sales counts are all Strings, so parse them before doing
     * arithmetic or comparing them.
     */
    data class Item(
        val controlIsSale: String,//是否为在售商品
        val controlName: String,//管控名称
        val controlReject: String,//是否能退货
        val controlStatus: String,//管控状态
        val goodsBrandCountryFlag: String,//品牌国家标识
        val goodsCodeSale: String,//售卖商品编码
        val goodsNameSale: String,//售卖商品名称
        val goodsSalePictureUrl: String,//售卖商品图片
        val goodsTypeId: String,//商品品类
        val id: String,//列表id
        val reduceLabel: String,//减免标签
        val saleNumber: String,//销售量
        val salePrice: String,//销售金额
        val tradeType: String,//贸易方式
        val showSaleTaxesPrice: String,//显示零售税额
        val basicUnit: String,//基本包装单位
        val goodsTag: String,//商品标签
        val profit: String,//利润
        val taxes: String //税额
    )
}
