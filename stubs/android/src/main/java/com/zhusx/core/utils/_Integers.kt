// Stand-in for the unserved com.zhusx core library: integer helpers.
package com.zhusx.core.utils

object _Integers {
    /** 0 when s is null or not an integer. */
    fun parseInt(s: String?): Int = s?.trim()?.toIntOrNull() ?: 0
}
