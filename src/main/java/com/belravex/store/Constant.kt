/*
 * Holds app-wide settings and string keys: two flags whose storage is delegated to BooleanAttr, a
 * mutable base host and category ids, fixed WeChat and channel identifiers, and the names used for
 * intent extras and event-bus events.
 */
package com.belravex.store

import com.zhusx.kotlin.BooleanAttr

object Constant {
    /**
     * AppApplication.onCreate reads this to decide whether the X5 engine is initialized at
     * startup.
     */
    var isAgreePrivate by BooleanAttr()
    var grayTheme by BooleanAttr()
    fun isGrayTheme() = grayTheme

    var BASE_HOST = "https://gateway.shop.example/"

    // 微信开发id
    const val WX_APPID = "YOUR_WX_APPID"

    // 微信小程序原始ID
    const val WX_XCX_OPEN = "YOUR_WX_MINI_PROGRAM_ID"
    var miniProgramType: Int = 0

    // 渠道
    const val Channel = "ZC100000"

    var CATEGORY_NF_ID = "1" // 分类id
    var CATEGORY_BJP_ID = "5" // 分类id

    const val EXTRA_KEY = "KEY"
    const val EXTRA_VALUE = "value"
    const val EXTRA_DATA = "data"
    const val EXTRA_INDEX = "FDSAF"

    const val EXTRA_TYPE = "123123"
    const val EXTRA_MODE = "ASDA"

    const val EVENT_BUS_USER_INFO_CHANGE = "FASFSF"

    const val EVENT_BUS_USER_PAY_SUCCESS = "2131321"
    const val EVENT_BUS_USER_PAY_OFFLINE_SUCCESS = "12312"

    const val EXTRA_CODE = "JASJFSALFJSA"

    /**
     * GoodsAdapter uses this key to pass goodsCodeSale when opening the goods detail screen.
     */
    const val EXTRA_STRING_ID = "EXTRA-ID"

    // 客服链接
    const val SERVICE_LINK = "https://chat10.live800.com/live800/chatClient/chatbox.jsp?companyID=YOUR_COMPANY_ID&configID=YOUR_CONFIG_ID&jid=YOUR_JID&s=1"

}
