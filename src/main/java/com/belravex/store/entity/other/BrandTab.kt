package com.belravex.store.entity.other

/**
 * One brand tab: its title and the brand code sent with its request.
 */
data class BrandTab(val title: String, val code: String)
