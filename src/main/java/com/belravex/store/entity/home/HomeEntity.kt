/*
 * Groups lists of Banner entries, where banner, brand and more are required and live, spread and
 * tempActivity may be null. Each Banner knows how to open its own target: gotoPage reads jumpType
 * and starts the matching activity through Anko's startActivity. jumpResource is passed as the
 * target's id or link.
 */
package com.belravex.store.entity.home

import android.app.Activity
import android.content.Intent
import com.belravex.store.Constant
import com.belravex.store.entity.goods.GoodsEntity
import com.belravex.store.ui.active.ActivesActivity
import com.belravex.store.ui.common.WebActivity
import com.belravex.store.ui.goods.BrandDetailActivity
import com.belravex.store.ui.goods.CategoryActivity
import com.belravex.store.ui.goods.GoodsDetailForPlatformActivity
import org.jetbrains.anko.startActivity

data class  HomeEntity(
    val banner: List<Banner>,
    val brand: List<Banner>,
    val more:List<Banner>,
    val live:List<Banner>?,
    val spread:List<Banner>?,
    val tempActivity:List<Banner>?
){
    data class Banner(
            val advertName:String,
            val appThumbImg:String,
            val goodsSaleList:List<GoodsEntity.Item>,
            val id:Int,
            val jumpResource:String,
            val jumpType:String,
            val propagandaImg:String,
            val ordinary:String
    ){

        /**
         * Picks the screen by exact, case-sensitive match on jumpType, so any other value starts
         * nothing.
         */
        fun gotoPage(activity: Activity){
            when(jumpType?:""){
                "LINK"->{ //跳转链接
                    // The web page receives advertName as its title and jumpResource under the
                    // "data" key.
                    activity.startActivity<WebActivity>(Intent.EXTRA_TITLE to advertName,
                            "data" to jumpResource)

                }
                "BRAND"->{   // 跳转品牌
                    // EXTRA_TYPE here is always "BRAND".
                    activity.startActivity<BrandDetailActivity>(Constant.EXTRA_TYPE to jumpType,
                            Constant.EXTRA_STRING_ID to jumpResource)
                }
                "GOODS"->{ //跳转商品详情
                    // A comma-separated resource such as "12,34" opens the category list with the
                    // same extras as CATEGORY, while "12" opens one goods detail.
                    if(jumpResource.contains(",")){ //多个商品ID时跳转分类页
                        activity.startActivity<CategoryActivity>(Intent.EXTRA_TITLE to advertName,
                                Constant.EXTRA_MODE to "0",
                                Constant.EXTRA_TYPE to jumpType,
                                Constant.EXTRA_STRING_ID to jumpResource,
                                "value" to propagandaImg)
                    }else{
                        activity.startActivity<GoodsDetailForPlatformActivity>(Constant.EXTRA_STRING_ID to jumpResource)
                    }
                }
                "TMP_ACTIVITY"->{
                    // Only the id is passed.
                    activity.startActivity<ActivesActivity>(Constant.EXTRA_STRING_ID to jumpResource)
                }
                "CATEGORY"->{// 分类页面
                    // Uses the same extras as the multi-id GOODS branch, but EXTRA_TYPE is
                    // "CATEGORY" here, which lets the receiver tell the two cases apart.
                    activity.startActivity<CategoryActivity>(Intent.EXTRA_TITLE to advertName,
                            Constant.EXTRA_MODE to "0",
                            Constant.EXTRA_TYPE to jumpType,
                            Constant.EXTRA_STRING_ID to jumpResource,
                            "value" to propagandaImg)
                }
            }

        }

    }
}
