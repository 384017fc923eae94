/*
 * Lets the user bind a phone number in two steps: request an SMS code, then submit the number
 * together with that code. Each step uses its own LoadData request, and its completion listener
 * drives the UI. The code request disables the code button and starts a 60-second countdown. The
 * bind request stores the number in UserInfoManager.vStore, returns RESULT_OK and closes the
 * screen. onCreate builds the timer in initView before any request can be sent, because the code
 * listener starts that timer.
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
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Strings

class BindPhoneActivity : BaseActivity(), View.OnClickListener{
    private lateinit var codeData: LoadData<Void>
    private lateinit var submitData: LoadData<Void>
    /**
     * Created in initView, it shows the resend wait on tv_code and is cancelled in onDestroy.
     */
    lateinit var timer: CountDownTimer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_phone)

        initView()
        initRequest()
    }

    private fun initRequest() {
        codeData = LoadData(Api.SendMsmCode,this)
        codeData._setOnLoadingListener(object: SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                // The button stays disabled until the timer's onFinish enables it again, so a new
                // code can't be requested during the countdown.
                findViewById<TextView>(R.id.tv_code).isEnabled = false
                timer.start()
            }
        })

        submitData = LoadData(Api.BindPhone, this)
        submitData._setOnLoadingListener(object: SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                // Reads the number from the input field when the response arrives and writes it
                // into vStore, so AccountInfoActivity can redraw it after RESULT_OK.
                UserInfoManager.vStore?.phone = findViewById<EditText>(R.id.edit_phone).text.toString()
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_code).setOnClickListener(this)

        // A 60000 ms total with 1000 ms ticks gives about one update per second.
        timer = object : CountDownTimer(60000 ,1000){
            override fun onFinish() {
                findViewById<TextView>(R.id.tv_code).text = "获取验证码"
                findViewById<TextView>(R.id.tv_code).isEnabled = true
            }

            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 59400 ms remaining shows as "59s".
                findViewById<TextView>(R.id.tv_code).text = "${millisUntilFinished/1000}s"

            }

        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_code -> {
                val phone = findViewById<EditText>(R.id.edit_phone).text.toString()
                if (phone.isBlank()) {
                    showToast("请输入手机号")
                    return
                }
                if (!_Strings.isMobilePhone(phone)) {
                    showToast("输入的手机号不正确")
                    return
                }

                // Only a non-blank number that passes _Strings.isMobilePhone reaches this request.
                codeData._refreshData("phone" to phone, "tag" to "phone", "use" to "bind")
            }
            R.id.tv_submit ->{
                val phone = findViewById<EditText>(R.id.edit_phone).text.toString()
                if (!_Strings.isMobilePhone(phone)) {
                    showToast("输入的手机号不正确")
                    return
                }

                val codeStr = findViewById<EditText>(R.id.edit_code).text.toString()
                if (codeStr.isBlank()) {
                    showToast("请输入验证码")
                    return
                }

                // Both fields are read again on each tap, so a number edited after the code was
                // requested is the one sent.
                submitData._refreshData("phone" to phone,"securityCode" to codeStr);
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops further ticks so the timer no longer updates tv_code after the activity is
        // destroyed.
        timer.cancel()
    }
}
