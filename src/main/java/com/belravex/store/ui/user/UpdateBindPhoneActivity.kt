/*
 * Drives the screen for binding the account to a new phone number. The user enters the new number,
 * requests a verification code for it, and then submits password, number and code; two LoadData
 * requests carry these steps. A completed code request disables the code button and starts a
 * 60-second countdown that re-enables it. A completed submit returns RESULT_OK and closes the
 * screen, and the callback passed to refreshDataForExtra stores the new number on
 * UserInfoManager.vStore.
 */
package com.belravex.store.ui.user

import android.app.Activity
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.utils.refreshDataForExtra
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Strings

class UpdateBindPhoneActivity : BaseActivity() {

    /**
     * Requests a code for the number being bound, sending use=update and tag=phone.
     */
    private lateinit var codeData: LoadData<Void>
    private lateinit var submitData: LoadData<Void>

    /**
     * Built in initView, started only from codeData's completion callback, and cancelled in
     * onDestroy.
     */
    lateinit var timer: CountDownTimer
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_bind_phone)
        // initView runs first so the timer exists before any request can complete and start it.
        initView()
        initRequest()
    }

    private fun initRequest() {
        codeData = LoadData(Api.SendMsmCode, this)
        codeData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                // Disabling the button blocks further code requests until onFinish turns it back
                // on.
                findViewById<TextView>(R.id.tv_code).isEnabled = false
                timer.start()
            }
        })
        submitData = LoadData(Api.UpdateBindPhone, this)
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_code).setOnClickListener(this)
        // A 60 000 ms countdown that ticks every 1 000 ms. Integer division shows 12 800 ms
        // remaining as "12s".
        timer = object : CountDownTimer(60 * 1000L, 1000L) {
            override fun onFinish() {
                findViewById<TextView>(R.id.tv_code).text = "获取验证码"
                findViewById<TextView>(R.id.tv_code).isEnabled = true

            }

            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.tv_code).text = "${millisUntilFinished / 1000}s"


            }
        }
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_code -> {
                val phone: String = findViewById<EditText>(R.id.edit_phone).text.toString()
                // Blank and malformed numbers get separate messages, and neither sends a request.
                if (phone.isBlank()) {
                    showToast("请输入手机号")
                    return
                }
                if (!_Strings.isMobilePhone(phone)) {
                    showToast("输入的手机号不正确")
                    return
                }
                codeData._refreshData("phone" to phone, "use" to "update", "tag" to "phone")
            }
            R.id.tv_submit -> {
                // Checks run in the order password, number format, then code, and the first
                // failure shows a toast and stops the submit. Unlike the code step, a blank number
                // gets no separate message here and is left to isMobilePhone.
                val pwd = findViewById<EditText>(R.id.edit_pwd).text.toString()
                if (pwd.isBlank()) {
                    showToast("请输入密码")
                    return
                }
                val phone: String = findViewById<EditText>(R.id.edit_phone).text.toString()
                if (!_Strings.isMobilePhone(phone)) {
                    showToast("输入的手机号不正确")
                    return
                }
                val code = findViewById<EditText>(R.id.edit_code).text.toString()
                if (code.isBlank()) {
                    showToast("请输入验证码")
                    return
                }
                // The number goes to the server as newPhone. The trailing lambda writes it into
                // the cached store record, and ?. skips that write when vStore is null.
                submitData.refreshDataForExtra("password" to pwd, "newPhone" to phone, "securityCode" to code) {
                    UserInfoManager.vStore?.phone = phone
                }
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops pending ticks so they do not update tv_code after the screen is destroyed.
        timer.cancel()
    }
}
