package com.belravex.store.entity.member

/**
 * Holds the same fields as MemberListEntity.Item but is a separate type, so a field change must be
 * made in both. Dates are kept as text.
 */
data class MemberInfoEntity(
    val headUrl: String,//头像
    val id: String,//    string 小程序用户id
    val latelyOrderTimeStr: String,//  string 	最近购物日期
    val latelyVisitTimeStr: String,//  string 	最近上线日期
    val nickname: String,// 	string 昵称
    val openId: String,//   string 用户openid
    val phone: String,//    string 手机号
    val registerTimeStr: String,//  string  注册时间
    val shopMemberId: String,//   string 小店会员id
    val smallShopCode: String,//         string 小店编码
    val smallShopId: String,//  string 	小店id
    val storeRemark: String //string 备注
)
