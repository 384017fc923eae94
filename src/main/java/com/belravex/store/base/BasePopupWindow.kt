package com.belravex.store.base

import android.view.View
import com.zhusx.core.app._BasePopupWindow

/**
 * A popup window around an already inflated view.
 */
open class BasePopupWindow(view: View, width: Int, height: Int, focusable: Boolean) : _BasePopupWindow(view, width, height, focusable)
