// Stand-in for the unserved com.zhusx core library: alert dialog builder with OK/cancel buttons.
package com.zhusx.core.widget

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface

class _AlertDialog {
    class Builder(activity: Activity) {
        private val builder = AlertDialog.Builder(activity)

        fun setCancelable(cancelable: Boolean) = apply { builder.setCancelable(cancelable) }
        fun setTitle(title: CharSequence?) = apply { builder.setTitle(title) }
        fun setMessage(message: CharSequence?) = apply { builder.setMessage(message) }
        fun setOkButton(text: String, l: DialogInterface.OnClickListener) = apply { builder.setPositiveButton(text, l) }
        fun setCancelButton(text: String, l: DialogInterface.OnClickListener) = apply { builder.setNegativeButton(text, l) }
        fun show(): Dialog = builder.show()
    }
}
