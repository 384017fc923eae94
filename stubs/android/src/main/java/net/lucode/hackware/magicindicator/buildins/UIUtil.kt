// Stand-in for the unserved MagicIndicator library: dp conversion.
package net.lucode.hackware.magicindicator.buildins

import android.content.Context

object UIUtil {
    /** dp to pixels, rounded. */
    fun dip2px(context: Context, dpValue: Double): Int = (dpValue * context.resources.displayMetrics.density + 0.5).toInt()
}
