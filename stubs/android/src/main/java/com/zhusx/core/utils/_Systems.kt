// Stand-in for the unserved com.zhusx core library: system service helpers.
package com.zhusx.core.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

object _Systems {
    /** Puts the text on the clipboard. */
    fun copy(context: Context, text: String?) {
        (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText(null, text))
    }
}
