// Stand-in for the unserved com.zhusx core library: view helpers.
package com.zhusx.core.utils

import android.app.Activity
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Canvas
import android.text.StaticLayout
import android.view.View
import android.widget.TextView

object _Views {
    /** Lines tv's text takes when tv is width pixels wide (its padding included). */
    fun getTextViewLine(tv: TextView, width: Int): Int =
        StaticLayout.Builder.obtain(tv.text, 0, tv.text.length, tv.paint, width - tv.compoundPaddingLeft - tv.compoundPaddingRight)
            .setLineSpacing(tv.lineSpacingExtra, tv.lineSpacingMultiplier).setIncludePad(tv.includeFontPadding).build().lineCount

    /** The Activity the view's context wraps, if any. */
    fun getActivity(v: View): Activity? =
        generateSequence(v.context) { (it as? ContextWrapper)?.baseContext }.filterIsInstance<Activity>().firstOrNull()

    /** Draws v into a new bitmap after its pending layout and hands it to callback. */
    fun getBitmap(v: View, callback: (Bitmap) -> Unit) {
        v.post { callback(Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).also { v.draw(Canvas(it)) }) }
    }
}
