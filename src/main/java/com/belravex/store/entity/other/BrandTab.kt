package com.belravex.store.entity.other

/**
 * A pair of strings: a is the title, b the code.
 */
data class Item2(val a: String, val b: String)
