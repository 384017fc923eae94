// Stand-in for the unserved com.zhusx core library: array helpers.
package com.zhusx.core.utils

object _Arrays {
    /** A new mutable list holding the items in order. */
    @JvmStatic
    fun <T> asList(vararg items: T): List<T> = items.toMutableList()
}
