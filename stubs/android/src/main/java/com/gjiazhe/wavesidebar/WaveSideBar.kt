// Stand-in for the unserved WaveSideBar library: a vertical A-Z and # index bar that reports the touched letter.
package com.gjiazhe.wavesidebar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class WaveSideBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".map { it.toString() }
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = 12 * resources.displayMetrics.density
    }
    private var listener: ((String) -> Unit)? = null
    private var current = -1

    fun setOnSelectIndexItemListener(l: (String) -> Unit) {
        listener = l
    }

    /**
     * This stub only draws the letters in equal rows, with none of the wave that the WaveSideBar
     * library draws around the touched letter.
     */
    override fun onDraw(canvas: Canvas) {
        val h = height.toFloat() / letters.size
        letters.forEachIndexed { i, s -> canvas.drawText(s, width / 2f, h * i + (h - paint.ascent() - paint.descent()) / 2, paint) }
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        if (e.action == MotionEvent.ACTION_DOWN || e.action == MotionEvent.ACTION_MOVE) {
            val i = (e.y * letters.size / height).toInt().coerceIn(0, letters.size - 1)
            if (i != current) {
                current = i
                listener?.invoke(letters[i])
            }
        } else current = -1
        return true
    }
}
