package com.belravex.store.base

import android.content.Context
import com.belravex.store.R
import com.zhusx.core.app._BaseDialog

/**
 * The app's dialogs: untitled with a transparent frame (dialog_base) unless another style is given.
 */
open class BaseDialog(context: Context, themeResId: Int = R.style.dialog_base) : _BaseDialog(context, themeResId)
