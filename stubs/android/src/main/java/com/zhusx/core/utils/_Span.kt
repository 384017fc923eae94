// Stand-in for the unserved com.zhusx core library: chainable styled-text builder.
package com.zhusx.core.utils

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView

/** Each setter styles the segment added last (the first text until append is called). */
class _Span private constructor(text: CharSequence) {
    private val builder = SpannableStringBuilder(text)
    private var start = 0

    companion object {
        fun newSpan(text: CharSequence) = _Span(text)
    }

    /** Adds a segment (null as empty). */
    fun append(text: CharSequence?) = apply {
        start = builder.length
        builder.append(text ?: "")
    }

    private fun mark(what: Any) = apply { builder.setSpan(what, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }

    fun setTextColor(color: Int) = mark(ForegroundColorSpan(color))

    /** Size in dp. */
    fun setTextSize(size: Int) = mark(AbsoluteSizeSpan(size, true))

    /** A Typeface style such as Typeface.BOLD. */
    fun setStyle(style: Int) = mark(StyleSpan(style))

    fun setUnderline() = mark(UnderlineSpan())

    /** Makes the segment tappable in tv; its look stays as styled. */
    fun setOnClickListener(tv: TextView, l: View.OnClickListener) = setOnClickListener(tv, object : ClickableSpan() {
        override fun onClick(widget: View) = l.onClick(widget)
        override fun updateDrawState(ds: TextPaint) {}
    })

    fun setOnClickListener(tv: TextView, span: ClickableSpan): _Span {
        tv.movementMethod = LinkMovementMethod.getInstance()
        return mark(span)
    }

    fun build(): CharSequence = builder
}
