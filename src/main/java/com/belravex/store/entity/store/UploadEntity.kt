/*
 * Holds four immutable strings describing an upload, with value-based equality.
 */
package com.belravex.store.entity.store

data class UploadEntity(
    val etag : String,
    val fileName : String,
    val params : String,
    val url : String
)
