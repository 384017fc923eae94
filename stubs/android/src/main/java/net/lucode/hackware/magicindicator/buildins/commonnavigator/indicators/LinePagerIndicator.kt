// Stand-in for the unserved MagicIndicator library: a rounded line under the selected title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator

class LinePagerIndicator(context: Context) : View(context), IPagerIndicator {
    companion object {
        /** The line is lineWidth wide, centred under the title (otherwise it spans the title). */
        const val MODE_EXACTLY = 2
    }

    var mode = 0
    var lineHeight = 0f
    var lineWidth = 0f
    var roundRadius = 0f

    /** Eases the line's left end between titles; endInterpolator eases the right end. */
    var startInterpolator: Interpolator = LinearInterpolator()
    var endInterpolator: Interpolator = LinearInterpolator()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var titles: List<View> = emptyList()
    private var position = 0
    private var offset = 0f

    /** The line colour (the first one given). */
    fun setColors(vararg colors: Int) {
        paint.color = colors[0]
    }

    override fun onPageScrolled(titles: List<View>, position: Int, offset: Float) {
        this.titles = titles
        this.position = position
        this.offset = offset
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val a = titles.getOrNull(position) ?: return
        val b = titles.getOrNull(position + 1) ?: a
        fun left(v: View) = if (mode == MODE_EXACTLY) (v.left + v.right - lineWidth) / 2 else v.left.toFloat()
        fun right(v: View) = if (mode == MODE_EXACTLY) (v.left + v.right + lineWidth) / 2 else v.right.toFloat()
        val l = left(a) + (left(b) - left(a)) * startInterpolator.getInterpolation(offset)
        val r = right(a) + (right(b) - right(a)) * endInterpolator.getInterpolation(offset)
        canvas.drawRoundRect(l, height - lineHeight, r, height.toFloat(), roundRadius, roundRadius, paint)
    }
}
