/*
 * Carries one article's text, cover image, category and counters, with every field, counts
 * included, held as a String.
 */
package com.belravex.store.entity.home

data class  ArticleEntity (
    val content: String,
    val coverImageUrl: String,
    val createTime: String,
    val giveLikeNum: String,
    val id: String,
    val name: String,
    val categoryName: String,
    val viewNum: String
)
