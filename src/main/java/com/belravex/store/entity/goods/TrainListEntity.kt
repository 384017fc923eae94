/*
 * Holds a name and value together with a list of Item entries.
 */
package com.belravex.store.entity.goods

data class TrainListEntity(
    val list: List<Item>,
    val name: String,
    val value: String
) {
    /**
     * The like count giveLikeNum is an Int, but viewNum is a String.
     */
    data class Item(
        val briefIntroduction: String,
        val content: String,
        val coverImageUrl: String,
        val createTime: String,
        val giveLikeNum: Int,
        val id: String,
        val name: String,
        val viewNum: String
    )
}
