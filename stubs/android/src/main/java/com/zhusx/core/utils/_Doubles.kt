// Stand-in for the unserved com.zhusx core library: number formatting helpers.
package com.zhusx.core.utils

import java.math.BigDecimal
import java.math.RoundingMode

object _Doubles {
    /** 0.0 when s is null or not a number. */
    fun toDouble(s: String?): Double = s?.trim()?.toDoubleOrNull() ?: 0.0

    /** Two decimal places, e.g. "3.50". */
    fun toFormat2Decimals(d: Double): String = format(d, 2, true)

    /** Rounds half up to digits places; keepZeros keeps trailing zeros ("1.50"), otherwise they go ("1.5"). */
    fun format(d: Double, digits: Int, keepZeros: Boolean): String =
        BigDecimal.valueOf(d).setScale(digits, RoundingMode.HALF_UP).let { if (keepZeros) it else it.stripTrailingZeros() }.toPlainString()
}
