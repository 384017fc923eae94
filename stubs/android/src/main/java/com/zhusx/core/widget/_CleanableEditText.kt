// Stand-in for the unserved com.zhusx core library: EditText with a clear button.
package com.zhusx.core.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.EditText

/** Shows a clear icon at the end while focused and not empty; tapping the icon empties the text. */
class _CleanableEditText(context: Context, attrs: AttributeSet?) : EditText(context, attrs) {
    private val clear = context.getDrawable(android.R.drawable.ic_menu_close_clear_cancel)!!.apply { setBounds(0, 0, lineHeight, lineHeight) }

    private fun update() {
        val d = compoundDrawablesRelative
        setCompoundDrawablesRelative(d[0], d[1], if (hasFocus() && length() > 0) clear else null, d[3])
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        if (hasFocus()) update()
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        update()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP && compoundDrawablesRelative[2] != null && event.x >= width - totalPaddingRight) {
            setText("")
            return true
        }
        return super.onTouchEvent(event)
    }
}
