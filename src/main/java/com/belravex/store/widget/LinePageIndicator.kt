/*
 * Draws a centred row of equal bars, one per adapter page, each filling the view's full height. It
 * repaints when setupWithViewPager is called and on each page selection, and draws nothing before
 * that call or while the adapter is missing or empty.
 */
package com.belravex.store.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager
import org.jetbrains.anko.dip

/**
 * One short line per page of the pager, centred; the current page's line is drawn white.
 */
class LinePageIndicator(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var viewPager: ViewPager? = null

    fun setupWithViewPager(viewPager: ViewPager) {
        this.viewPager = viewPager
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                invalidate()
            }
        })
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val pager = viewPager ?: return
        val count = pager.adapter?.count ?: 0
        if (count == 0) return
        val line = dip(12).toFloat()
        val gap = dip(4).toFloat()
        // With width 300, three pages and dip values of 12 and 4 at density 1, the row is 44 wide
        // and starts at x = 128.
        var x = (width - count * line - (count - 1) * gap) / 2
        for (i in 0 until count) {
            paint.color = if (i == pager.currentItem % count) Color.WHITE else 0x66FFFFFF
            canvas.drawRect(x, 0f, x + line, height.toFloat(), paint)
            x += line + gap
        }
    }
}
