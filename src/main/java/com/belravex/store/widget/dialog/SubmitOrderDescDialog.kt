/*
 * A centred modal dialog that makes the user tick a checkbox, agreeing to a cross-border goods
 * notice, before continuing. Back presses and outside touches are disabled, so only the two
 * buttons close it. Confirm reports code 0 with "success" through _callBackListener, but only when
 * the box is checked. Cancel dismisses the dialog and also finishes the hosting activity. The
 * coloured link inside tv_check opens WebContentActivity showing the notice text held in tv_desc.
 */
package com.belravex.store.widget.dialog

import android.content.Intent
import android.graphics.Color
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseDialog
import com.belravex.store.ui.common.WebContentActivity
import com.zhusx.core.utils._Span
import org.jetbrains.anko.startActivity

class SubmitOrderDescDialog(private val activity: BaseActivity) : BaseDialog(activity), View.OnClickListener {

    init {
        setContentView(R.layout.dialog_order_desc)
        _setGravity(Gravity.CENTER)
        _setBackgroundColor(Color.TRANSPARENT)
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        // Lets a long notice scroll inside tv_desc's fixed height.
        findViewById<TextView>(R.id.tv_desc).movementMethod = ScrollingMovementMethod.getInstance()
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_check).let {
            it.text = _Span.newSpan("勾选此处即表示您阅读并同意")
                    .append("《跨境商品消费者告知书》")
                    .setTextColor(activity.resources.getColor(R.color.theme)).setOnClickListener(it) {
                        // The title goes under Intent.EXTRA_TITLE and the notice body under
                        // "data". The text is read at click time, so it reflects whatever tv_desc
                        // holds then.
                        activity.startActivity<WebContentActivity>(Intent.EXTRA_TITLE to "跨境商品消费者告知书", "data" to findViewById<TextView>(R.id.tv_desc).text.toString())
                    }.build()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_confirm -> {
                // If the box is unchecked, only a toast appears and the dialog stays open with no
                // callback.
                if (findViewById<CheckBox>(R.id.checkbox).isChecked) {
                    _callBackListener.callBack(0, "success")
                    dismiss()
                } else {
                    activity.showToast("请阅读并同意跨境商品消费者通知书")
                }
            }
            R.id.tv_cancel -> {
                dismiss()
                // Declining closes the whole screen as well, so the user cannot proceed without
                // agreeing.
                activity.finish()
            }
        }
    }
}
