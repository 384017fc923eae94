/*
 * Drives a password screen that works in one of two modes, read once from the launching intent:
 * resetting a forgotten password or changing the current one. The mode picks the title and which
 * pair of endpoints the two LoadData requests use. Clicks go through onClick, which checks the
 * form and then fires either the verification-code request or the submit request. A completed code
 * request disables the code button and starts a 60-second countdown that re-enables it, while a
 * completed submit returns RESULT_OK and closes the screen. One shared text watcher keeps the
 * submit button enabled only while all four fields hold text.
 */
package com.belravex.store.ui.user

import android.app.Activity
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.belravex.store.Constant
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._EditTexts
import com.zhusx.core.utils._Strings
import com.zhusx.core.widget._CleanableEditText
import com.zhusx.core.widget.view._ImageView

class ResetPwdActivity : BaseActivity() {

    // "1" resets a forgotten password, anything else changes the current one
    private lateinit var mode: String
    /**
     * Sends a verification code to the entered phone; its endpoint and parameters depend on mode.
     */
    private lateinit var codeData: LoadData<Void>
    /**
     * Submits phone, code and new password; its completion callback ends the activity.
     */
    private lateinit var submitData: LoadData<Void>

    /**
     * Created in initView and started only from codeData's completion callback; cancelled in
     * onDestroy.
     */
    lateinit var timer: CountDownTimer
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_pwd)
        // A missing intent or extra falls back to "1". This must be set before initView and
        // initRequest, which both read the lateinit mode.
        mode = intent?.getStringExtra(Constant.EXTRA_MODE) ?: "1"
        initView()
        initRequest()
    }

    private fun initRequest() {
        // Mode "1" pairs SendMsmCodeNoAuth with ResetPwd, and any other mode pairs SendMsmCode
        // with ModifyPwd, so both flows share the same UI and callbacks below.
        if (mode == "1") {
            codeData = LoadData(Api.SendMsmCodeNoAuth, this)
            submitData = LoadData(Api.ResetPwd, this)
        } else {
            codeData = LoadData(Api.SendMsmCode, this)
            submitData = LoadData(Api.ModifyPwd, this)
        }
        codeData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                // Disabling the button stops repeat taps from sending more codes until the timer's
                // onFinish re-enables it.
                findViewById<TextView>(R.id.tv_code).isEnabled = false
                timer.start()
            }
        })
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                // Reports success to the launching screen before closing.
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    private fun initView() {
        if (mode == "1") {
            findViewById<TextView>(R.id.tv_title).text = "忘记密码"
        } else {
            findViewById<TextView>(R.id.tv_title).text = "修改密码"
        }

        findViewById<TextView>(R.id.tv_code).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        findViewById<_ImageView>(R.id.iv_show1).setOnClickListener(this)
        findViewById<_ImageView>(R.id.iv_show2).setOnClickListener(this)
        // Counts down 60 000 ms in 1 000 ms steps. onTick shows the whole seconds left by integer
        // division, so 45 300 ms remaining shows "45s".
        timer = object : CountDownTimer(60 * 1000L, 1000L) {
            override fun onFinish() {
                // Restores the original label and re-enables the button so that another code can
                // be requested.
                findViewById<TextView>(R.id.tv_code).text = "获取验证码"
                findViewById<TextView>(R.id.tv_code).isEnabled = true

            }

            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.tv_code).text = "${millisUntilFinished / 1000}s"


            }
        }
        // All four fields share one watcher, which rechecks every field rather than only the one
        // that changed.
        findViewById<_CleanableEditText>(R.id.edit_phone).addTextChangedListener(textChange)
        findViewById<EditText>(R.id.edit_code).addTextChangedListener(textChange)
        findViewById<EditText>(R.id.edit_pwd).addTextChangedListener(textChange)
        findViewById<EditText>(R.id.edit_pwd2).addTextChangedListener(textChange)
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_show1 -> {
                // Flips the eye icon's selected state and shows or hides the first password field
                // to match; the iv_show2 branch does the same for the confirm field.
                findViewById<_ImageView>(R.id.iv_show1).isSelected = !findViewById<_ImageView>(R.id.iv_show1).isSelected
                if (findViewById<_ImageView>(R.id.iv_show1).isSelected)
                    _EditTexts.showPassword(findViewById(R.id.edit_pwd))
                else
                    _EditTexts.hidePassword(findViewById(R.id.edit_pwd))
            }
            R.id.iv_show2 -> {
                findViewById<_ImageView>(R.id.iv_show2).isSelected = !findViewById<_ImageView>(R.id.iv_show2).isSelected
                if (findViewById<_ImageView>(R.id.iv_show2).isSelected)
                    _EditTexts.showPassword(findViewById(R.id.edit_pwd2))
                else
                    _EditTexts.hidePassword(findViewById(R.id.edit_pwd2))
            }
            R.id.tv_code -> {
                val phone: String = findViewById<_CleanableEditText>(R.id.edit_phone).text.toString()
                // Blank and malformed numbers get separate messages, and neither sends a request.
                if (phone.isBlank()) {
                    showToast("请输入手机号")
                    return
                }
                if (!_Strings.isMobilePhone(phone)) {
                    showToast("输入的手机号不正确")
                    return
                }
                // Forgotten-password mode sends use=revert, while change mode adds tag=password
                // and sends use=update.
                if (mode == "1") codeData._refreshData("phone" to phone, "use" to "revert") else codeData._refreshData("phone" to phone, "tag" to "password", "use" to "update")

            }
            R.id.tv_submit -> {
                val phone: String = findViewById<_CleanableEditText>(R.id.edit_phone).text.toString()
                // Submit checks, in order, the phone format, the code, the password, and then that
                // both password entries match. The first failure shows a toast and stops. The
                // watcher only makes sure the fields are non-empty, so these checks still apply.
                if (!_Strings.isMobilePhone(phone)) {
                    showToast("输入的手机号不正确")
                    return
                }
                val code = findViewById<EditText>(R.id.edit_code).text.toString()
                if (code.isBlank()) {
                    showToast("请输入验证码")
                    return
                }
                val pwd = findViewById<EditText>(R.id.edit_pwd).text.toString()
                if (pwd.isBlank()) {
                    showToast("请输入密码")
                    return
                }
                val pwd2 = findViewById<EditText>(R.id.edit_pwd2).text.toString()
                // This is an exact string comparison, so entries that differ only in trailing
                // spaces also count as a mismatch.
                if (pwd != pwd2) {
                    showToast("两次输入密码不一致")
                    return
                }
                submitData._refreshData("phone" to phone, "securityCode" to code, "password" to pwd)
            }

        }
    }

    /**
     * Declared after initView, but as a property initializer it is built during construction, so
     * it already exists when onCreate registers it.
     */
    private val textChange = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Enabled only when every field is non-empty. Whitespace-only text counts as filled
            // here, and onClick does the stricter checks.
            findViewById<TextView>(R.id.tv_submit).isEnabled =
                !findViewById<_CleanableEditText>(R.id.edit_phone).text.isNullOrEmpty()
                    && !findViewById<EditText>(R.id.edit_code).text.isNullOrEmpty()
                    && !findViewById<EditText>(R.id.edit_pwd).text.isNullOrEmpty()
                    && !findViewById<EditText>(R.id.edit_pwd2).text.isNullOrEmpty()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops pending ticks so they do not update tv_code after the screen is destroyed.
        timer.cancel()
    }
}
