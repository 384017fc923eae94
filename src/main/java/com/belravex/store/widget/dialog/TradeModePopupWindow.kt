/*
 * A full-width popup listing four trade modes. Tapping one reports its index and label through
 * _callBackListener and then dismisses the popup: 0 for the "全部" row, up to 3 for the "快件直邮" row.
 * Because the listener is called with a safe call, choosing an option when no listener is set just
 * closes the popup. Tapping v_empty closes it without any callback, and _setOutsideDismiss is
 * applied last.
 */
package com.belravex.store.widget.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.belravex.store.R
import com.zhusx.core.app._BasePopupWindow

class TradeModePopupWindow(activity: Activity) : _BasePopupWindow(activity) {

    init {
        val view = LayoutInflater.from(activity).inflate(R.layout.popup_select_mode, null, false)
        contentView = view
        width = WindowManager.LayoutParams.MATCH_PARENT
        height = WindowManager.LayoutParams.WRAP_CONTENT
        // Because the popup is not focusable, it does not take key focus from the window beneath
        // it.
        isFocusable = false
        setBackgroundDrawable(null)
        animationStyle = R.style.lib_dialog_alpha_anim
        view.findViewById<TextView>(R.id.tv_all).setOnClickListener {
            // Callers receive both the index and the label, so the index order here is the mapping
            // they depend on.
            _callBackListener?.callBack(0, "全部")
            dismiss()
        }
        view.findViewById<TextView>(R.id.tv_generalTrade).setOnClickListener {
            _callBackListener?.callBack(1, "一般贸易")
            dismiss()
        }
        view.findViewById<TextView>(R.id.tv_bondedTrade).setOnClickListener {
            _callBackListener?.callBack(2, "保税贸易")
            dismiss()
        }
        view.findViewById<TextView>(R.id.tv_fastTrade).setOnClickListener {
            _callBackListener?.callBack(3, "快件直邮")
            dismiss()
        }
        view.findViewById<View>(R.id.v_empty).setOnClickListener {
            dismiss()
        }
        _setOutsideDismiss()
    }
}
