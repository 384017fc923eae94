/*
 * A title bar that inflates its own layout into itself and sets it up from XML attributes at
 * construction. The title replaces the layout's text only when it is non-empty. The back button
 * stays unless tbv_back is false. Right text and a right icon both reveal the same right TextView,
 * so both can appear together. The divider line shows only when tbv_line is true.
 */
package com.belravex.store.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.belravex.store.R

class TitleBarView : RelativeLayout {


    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        // Attached first because every findViewById below looks up children of this inflated
        // layout.
        LayoutInflater.from(context).inflate(R.layout.layout_title_bar, this, true)
        val obtainStyledAttributes = context.obtainStyledAttributes(attrs, R.styleable.TitleBarView)
        obtainStyledAttributes.getString(R.styleable.TitleBarView_tbv_title).also {
            if (!TextUtils.isEmpty(it)) findViewById<TextView>(R.id.tv_titleBar_title).text = it
        }
        obtainStyledAttributes.getBoolean(R.styleable.TitleBarView_tbv_back, true).also {
            if (!it) {
                // INVISIBLE keeps the button's space, so the title does not shift; the click
                // listener is also cleared.
                findViewById<ImageView>(R.id.tv_titleBar_back).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.tv_titleBar_back).setOnClickListener(null)
            }
        }
        obtainStyledAttributes.getString(R.styleable.TitleBarView_tbv_rightText).also {
            // Blank text such as spaces counts as absent, so the right view keeps its layout
            // visibility.
            if (it!=null&&!it.isBlank()) {
                findViewById<TextView>(R.id.tv_titleBar_right).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_titleBar_right).text = it
            }
        }
        obtainStyledAttributes.getDrawable(R.styleable.TitleBarView_tbv_rightIcon).also {
            if (it!=null) {
                findViewById<TextView>(R.id.tv_titleBar_right).visibility = View.VISIBLE
                // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds
                // are set to its intrinsic size first.
                it.setBounds( 0, 0, it.intrinsicWidth, it.intrinsicHeight)
                findViewById<TextView>(R.id.tv_titleBar_right).setCompoundDrawables(null,null,it,null)
            }
        }
        obtainStyledAttributes.getBoolean(R.styleable.TitleBarView_tbv_line, false).also {
            if (it){
                findViewById<View>(R.id.v_title_line).visibility = View.VISIBLE
            }
        }

        // Recycled only after all reads, because the typed array can't be used once recycled.
        obtainStyledAttributes.recycle()
    }
}
