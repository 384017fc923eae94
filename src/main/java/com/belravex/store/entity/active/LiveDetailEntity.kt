/*
 * Read-only holder for a live room's notice image, apply status and participation method.
 */
package com.belravex.store.entity.active

class LiveDetailEntity(
    val noticeImg:String,
    val applyStatus:String,
    val participateWay:String //参与方法

)
