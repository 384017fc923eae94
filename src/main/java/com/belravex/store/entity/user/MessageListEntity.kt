/*
 * Declares a paged message list, binding the nested Item record as the element type of
 * BasePageEntity.
 */
package com.belravex.store.entity.user

import com.belravex.store.entity.other.BasePageEntity

class MessageListEntity : BasePageEntity<MessageListEntity.Item>() {

    /**
     * Counts such as giveLikeNum and viewNum are held as String, so callers must parse them before
     * any arithmetic.
     */
    data class Item(
        // 内容
        val content: String,
        // 封面图
        val coverImageUrl: String,
        // 创建时间
        val createTime: String,
        // 点赞数
        val giveLikeNum: String,
        // 消息ID
        val id: String,
        // 标题
        val name: String,
        // 浏览数
        val viewNum: String
    )

}
