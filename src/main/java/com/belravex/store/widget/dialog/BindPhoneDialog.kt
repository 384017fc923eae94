/*
 * Collects a phone number and a verification code in a bottom sheet. The code button checks the
 * number and sends a code request. When that request completes, the button is disabled and a
 * 60-second countdown relabels it each second until it is enabled again. Submit checks the
 * number's format and that a code was typed, then passes both to the callback listener and closes.
 * setPhoneData fills in the number and clears any old code.
 */
package com.belravex.store.widget.dialog

import android.graphics.Color
import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseDialog
import com.belravex.store.entity.other._Item
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Strings
import com.zhusx.core.widget.view._TextView

class BindPhoneDialog(val activity: BaseActivity) : BaseDialog(activity), View.OnClickListener {
    /**
     * Assigned in initView, which init calls before initRequest, so the timer exists before any
     * code request can complete.
     */
    private lateinit var timer: CountDownTimer
    private lateinit var codeData: LoadData<Void>

    init {
        setContentView(R.layout.dialog_bind_phone)
        _setGravity(Gravity.BOTTOM)
        _setBackgroundColor(Color.TRANSPARENT)
        initView()
        initRequest()
    }

    private fun initRequest() {
        codeData = LoadData(Api.SendMsmCodeNoAuth, activity)
        codeData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(activity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                activity.showToast(result.message)
                // Disabling waits for the request to complete, and the timer's onFinish is what
                // turns the button back on.
                findViewById<_TextView>(R.id.tv_code).isEnabled = false
                timer.start()
            }
        })
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_code).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        // 60000 ms in total with 1000 ms ticks. Each tick shows whole seconds left, for example
        // 59400 ms becomes 59 by integer division.
        timer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                findViewById<_TextView>(R.id.tv_code)?.text = "${millisUntilFinished / 1000}s重新获取"
            }

            override fun onFinish() {
                findViewById<_TextView>(R.id.tv_code)?.text = "获取验证码"
                findViewById<_TextView>(R.id.tv_code)?.isEnabled = true
            }

        }
    }

    fun setPhoneData(phone: String) {
        findViewById<EditText>(R.id.edit_phone).setText(phone)
        findViewById<EditText>(R.id.edit_code).setText("")
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_code -> {
                val phone = findViewById<EditText>(R.id.edit_phone).text.toString()
                // Blank input gets its own message before the format check. Submit runs only the
                // format check.
                if (phone.isBlank()) {
                    activity.showToast("请输入手机号")
                    return
                }
                if (!_Strings.isMobilePhone(phone)) {
                    activity.showToast("输入的手机号不正确")
                    return
                }
                // The fixed tag and use values go with the phone in every code request from this
                // dialog.
                codeData._refreshData("phone" to phone, "tag" to "phone", "use" to "register_bind")
            }
            R.id.tv_submit -> {
                val phone = findViewById<EditText>(R.id.edit_phone).text.toString()
                if (!_Strings.isMobilePhone(phone)) {
                    activity.showToast("输入的手机号不正确")
                    return
                }
                val code = findViewById<EditText>(R.id.edit_code).text.toString()
                if (code.isBlank()) {
                    activity.showToast("请输入验证码")
                    return
                }
                // Passes position 0 and an _Item built from the phone and the code, in that order.
                _callBackListener.callBack(0, _Item(phone, code))
                dismiss()
            }
            R.id.iv_close -> dismiss()
        }
    }
}
