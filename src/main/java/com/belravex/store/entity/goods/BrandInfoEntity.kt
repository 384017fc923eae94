package com.belravex.store.entity.goods

/**
 * Only brandArticleMaterialVO is nullable, so a brand without a linked item is allowed.
 */
data class BrandInfoEntity(
    val brandArticleMaterialVO: MaterialListEntity.Item?,  //关联达人
    val brandDescribe: String,//品牌故事
    val brandManual: String,//品牌手册
    val brandResume: String,//品牌简介
    val goodsBrandCode: String,//品牌编码
    val goodsBrandName: String,//品牌名称
    val goodsBrandLogo: String,//品牌图
    val backgroundImage: String,//品牌背景图
    val anotherName:String,//品牌别名
    val englishName:String//品牌英文名
)
