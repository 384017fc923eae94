// Stand-in for the unserved Anko library: dimension and view property helpers.
package org.jetbrains.anko

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

/** dp to whole pixels. */
fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

fun View.dip(value: Int): Int = context.dip(value)

@Suppress("UNCHECKED_CAST")
fun <T : View> Dialog.find(id: Int): T = findViewById<View>(id) as T

var TextView.textColor: Int
    get() = currentTextColor
    set(v) = setTextColor(v)

/** Write-only: sets the text colour from a colour resource. */
var TextView.textColorResource: Int
    get() = error("write-only")
    set(v) = setTextColor(resources.getColor(v, context.theme))

var View.backgroundDrawable: Drawable?
    get() = background
    set(v) {
        background = v
    }

/** Write-only. */
var View.backgroundResource: Int
    get() = error("write-only")
    set(v) = setBackgroundResource(v)

/** Write-only. */
var ImageView.imageResource: Int
    get() = error("write-only")
    set(v) = setImageResource(v)
