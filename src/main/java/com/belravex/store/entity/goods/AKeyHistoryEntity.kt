package com.belravex.store.entity.goods

import com.belravex.store.entity.other.BasePageEntity

class AKeyHistoryEntity : BasePageEntity<AKeyHistoryEntity.Item>() {
    /**
     * One history row; what operatorValue means depends on operatorType.
     */
    data class Item(
        val incomeType: String,//收益类型名称（收益类型码表）
        val operatorBrand: String,//品牌名称
        val operatorContent: String,//品名
        val operatorGoodsType: String,//大类
        val operatorTime: String,//修改时间
        val operatorTradeType: String,//修改类型名称（修改类型码表）
        val operatorType: String,//一类型/二、三、四、五类型码表
        val operatorValue: String//修改内容：一类型为修改比例；二，三为修改后金额
    )
}
