package com.belravex.store.entity.active

import com.belravex.store.entity.other.BasePageEntity

class LiveListEntity:BasePageEntity<LiveListEntity.Item>() {
    /**
     * Y/N flags stay raw strings, so any other value passes through unchecked.
     */
    data class Item(
        val feedsImg: String,//封面图
        val introduce: String,//简介
        val liveStatus: String,//是否在直播 Y 在 N 不在
        val name: String,//直播间名称
        val noticeImg: String,//公告图片
        val openReplay: String,//回放 Y 开  N 未开启
        val roomCode: String,//直播间 编号
        val startTime: String,//开播时间
        val status: String //N 未开始：下播  Y 正在直播
    )
}
