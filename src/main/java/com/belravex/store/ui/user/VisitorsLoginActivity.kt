/*
 * Runs a phone-plus-SMS-code login screen: the user requests a code, ticks the agreement box and
 * submits phone and code to get a user record. onCreate builds the views, the agreement text and
 * the countdown timer before creating the two request loaders, so the timer exists before any code
 * request can finish. A successful code request locks the code button for 60 seconds, and a
 * successful login stores the user, returns RESULT_OK and closes the screen. The agreement state
 * is kept only in iv_check's selected flag.
 */
package com.belravex.store.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View

import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.user.UserEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.ui.common.WebArticleActivity
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Span
import com.zhusx.core.utils._Strings

import kotlinx.android.synthetic.main.activity_login_visitor.*

import org.jetbrains.anko.startActivity

@Deprecated("没有此页面")
class VisitorsLoginActivity : BaseActivity() {

    /**
     * Posts the login request; its completion listener stores the returned user and ends the
     * activity.
     */
    private lateinit var loginData: LoadData<UserEntity>
    /**
     * Sends the SMS code; the response carries no data, and only its message is shown.
     */
    private lateinit var codeData: LoadData<Void>
    lateinit var timer: CountDownTimer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_visitor)
        // initView must run first, because it assigns timer, which the code listener and onDestroy
        // use.
        initView()
        initRequest()
    }

    private fun initRequest() {
        loginData = LoadData<UserEntity>(Api.LoginForVisitors, this)
        loginData._setOnLoadingListener(object : SimpleProgressRequestListener<UserEntity>(this) {
                    override fun __onComplete(request: HttpRequest, result: IHttpResult<UserEntity>) {
                        // The user is saved before finish(), so the caller sees the session as
                        // soon as it gets RESULT_OK.
                        UserInfoManager.user = result.data
                        showToast(result.message)
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                })
        codeData = LoadData<Void>(Api.SendMsmCodeNoAuth, this)
        codeData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
                    override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                        showToast(result.message)
                        // The button stays disabled until the timer's onFinish, which blocks
                        // repeat requests during the countdown.
                        tv_code.isEnabled = false
                        timer.start()
                    }
                })
    }

    private fun initView() {
        tv_code.setOnClickListener(this)
        tv_login.setOnClickListener(this)
        tv_return.setOnClickListener(this)
        iv_check.setOnClickListener(this)

        // Each bracketed segment gets the theme colour and its own click handler, which opens
        // WebArticleActivity with a title extra and a "data" key for that document.
        tv_check.text = _Span.newSpan("勾选此处即表示您同意示例企业")
                .append("《妙玛特平台服务协议》").setTextColor(resources.getColor(R.color.theme))
                .setOnClickListener(tv_check, { _ ->
                    startActivity<WebArticleActivity>(Intent.EXTRA_TITLE to "妙玛特平台服务协议", "data" to "user_service_protocol")
                })
                .append("《妙玛特店铺服务协议》").setTextColor(resources.getColor(R.color.theme))
                .setOnClickListener(tv_check, { _ ->
                    startActivity<WebArticleActivity>(Intent.EXTRA_TITLE to "妙玛特店铺服务协议", "data" to "dealer_service_protocol")
                })
                .append("《隐私政策》").setTextColor(resources.getColor(R.color.theme))
                .setOnClickListener(tv_check, { _ ->
                    startActivity<WebArticleActivity>(Intent.EXTRA_TITLE to "隐私政策", "data" to "privacy_agreement")
                })
                .append("《代收代付协议》").setTextColor(resources.getColor(R.color.theme))
                .setOnClickListener(tv_check, { _ ->
                    startActivity<WebArticleActivity>(Intent.EXTRA_TITLE to "代收代付协议", "data" to "dealer_business_protocol")
                })
                .build()

        // 60-second cooldown before another verification code can be requested
        timer = object : CountDownTimer(1000 * 60, 1000) {
            override fun onFinish() {
                tv_code.text = "获取验证码"
                tv_code.isEnabled = true
            }

            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 59400 ms left shows "59s".
                tv_code.text = (millisUntilFinished / 1000).toString() + "s"
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_check -> {
                // Toggling the selected flag is the whole checkbox; login reads it back below.
                iv_check.isSelected = !iv_check.isSelected
            }
            R.id.tv_code -> {
                val phone = edit_phone.text.toString()
                if (phone.isBlank()) {
                    showToast("请输入手机号")
                    return
                }
                // The phone format is checked only before sending a code, while login checks only
                // that the phone is not blank.
                if (!_Strings.isMobilePhone(phone)) {
                    showToast("请输入正确的手机号")
                    return
                }
                codeData._refreshData("phone" to phone, "use" to "register", "tag" to "phone")
            }
            R.id.tv_login -> {
                val phone = edit_phone.text.toString()
                if (phone.isBlank()) {
                    showToast("请输入手机号")
                    return
                }
                val code = edit_code.text.toString()
                if (code.isBlank()) {
                    showToast("请输入验证码")
                    return
                }
                // Login is refused until the agreement box is selected, even when phone and code
                // are filled in.
                if (!iv_check.isSelected) {
                    showToast("需同意相关协议")
                    return
                }
                // The phone and code go to the server as they are, and the login listener runs
                // only when the request completes.
                loginData._refreshData("applicationId" to "YOUR_APPLICATION_ID", "phone" to phone, "code" to code)
            }
            R.id.tv_return -> finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops onTick and onFinish from updating tv_code after the activity is
        // destroyed.
        timer.cancel()
    }
}
