/*
 * Declares a paged notification list, handing its nested Item to BasePageEntity as the type
 * parameter.
 */
package com.belravex.store.entity.user

import com.belravex.store.entity.other.BasePageEntity

class NotifyListEntity : BasePageEntity<NotifyListEntity.Item>() {

    /**
     * isRead is the only var here, so read state can change on the same instance.
     */
    data class Item(
        // 是否已读
        var isRead: Boolean,
        // 推送消息内容
        val noticeContent: String,
        // 推送消息标题
        val noticeTitle: String,
        // 推送消息的ID
        val pushId: String,
        // 推送消息时间
        val pushTime: String,
        // 显示类型
        val showType: String
    )

}
