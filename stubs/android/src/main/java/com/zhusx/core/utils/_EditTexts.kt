// Stand-in for the unserved com.zhusx core library: EditText and keyboard helpers.
package com.zhusx.core.utils

import android.app.Activity
import android.content.Context
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

object _EditTexts {
    /** Sets the text (null as empty) with the cursor at its end. */
    fun setText(edit: EditText, text: String?) {
        edit.setText(text)
        edit.setSelection(edit.text.length)
    }

    fun showPassword(edit: EditText) {
        edit.transformationMethod = HideReturnsTransformationMethod.getInstance()
        edit.setSelection(edit.text.length)
    }

    fun hidePassword(edit: EditText) {
        edit.transformationMethod = PasswordTransformationMethod.getInstance()
        edit.setSelection(edit.text.length)
    }

    fun hideInputMethod(activity: Activity) = hideInputMethod(activity.currentFocus ?: activity.window.decorView)

    fun hideInputMethod(view: View) {
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }
}
