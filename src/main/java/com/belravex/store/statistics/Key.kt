package com.belravex.store.statistics

/**
* app 里面需要统计的事件id
* r6r ：注册
* s5p ：启动app
* s5t ：终止app
* s4n ：登陆
* c8n ：收藏
* cNn : 取消收藏
* s4h ：搜索
* a7t ：添加购物车
* p8r ：提交订单
* p5t ：支付
* cNr ：取消订单
* aNs ：申请售后
* sNs ：分享商品
* eNs : 评价商品
* cNt : 确认收货
* u4e ：版本更新
* s7p ：分享店铺
* s7e ：分享专场
* */

enum class Key(var eventId: String) {
    /**
     * eventId is the code sent for this event. It is a var on a shared enum constant, so
     * reassigning it changes it for every caller.
     */
    Register("r6r"),//注册
    StartApp("s5p"),//启动app
    EndApp("s5t"),//终止app
    Login("s4n"),//登陆
    Collect("c8n"),//收藏
    CancelCollect("cNn"),//取消收藏
    Search("s4h"),//搜索
    AddCar("a7t"),//添加到购物车
    SubmitOrder("p8r"),//提交订单
    Pay("p5t"),//支付
    CancelOrder("cNr"),//取消订单
    ApplyAfter("aNs"),//申请售后
    ShareGoods("sNs"),//分享商品
    CommentGoods("eNs"),//评论商品
    TakeOrder("cNt"),//确认收货
    UpdateApp("u4e"),//版本更新
    ShareStore("s7p"),//分享店铺
    ShareLive("s7e"),//分享专场
}
