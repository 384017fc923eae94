/*
 * Runs the login screen, which has two modes that toggleButton switches between: account plus
 * password, and phone plus SMS code. onCreate sets up the views, then creates three LoadData
 * requests, and onClick checks the input before firing one of them. When a login succeeds, the
 * returned user goes into UserInfoManager and shopMemberType picks MainActivity or
 * MainStoreActivity before the screen finishes. A password login also records the account in a
 * delegated map that feeds the account dropdown. After a code is sent, a 60 second CountDownTimer
 * locks the code button; onDestroy cancels it.
 */
package com.belravex.store.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ArrayAdapter

import com.belravex.store.Constant
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.other._Item
import com.belravex.store.entity.user.UserEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.ui.common.WebArticleActivity
import com.belravex.store.ui.main.MainActivity
import com.belravex.store.ui.main.MainStoreActivity
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Activitys
import com.zhusx.core.utils._EditTexts
import com.zhusx.core.utils._Span
import com.zhusx.core.utils._Strings
import com.zhusx.kotlin.MapAttr
import com.zhusx.kotlin.StringAttr

import kotlinx.android.synthetic.main.activity_login.*

import org.jetbrains.anko.startActivity

class LoginActivity : BaseActivity() {

    /**
     * Last account that logged in successfully with a password. It is written only in the
     * loginData completion listener and read in initView to pre-fill the account field.
     */
    var account: String by StringAttr("")
    /**
     * Maps each remembered account to the text that is pre-filled as its password. In this class
     * only empty strings are written as values.
     */
    var map: MutableMap<String, String> by MapAttr()
    private lateinit var codeData: LoadData<Void>
    private lateinit var loginData: LoadData<UserEntity>
    private lateinit var loginForCodeData: LoadData<UserEntity>
    /**
     * Assigned in initView during onCreate, so it exists before the code request can complete or
     * onDestroy can cancel it.
     */
    lateinit var timer: CountDownTimer
    /**
     * Set when an account is picked from the dropdown, so the next edit to the account field
     * clears the pre-filled password.
     */
    private var isAutoComplete = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _Activitys.setStatusBarTransparent(this)
        setContentView(R.layout.activity_login)
        initView()
        // The lateinit request fields must be assigned here before onClick calls _refreshData on
        // them, or access throws.
        initRequest()
    }

    private fun initRequest() {
        loginForCodeData = LoadData(Api.LoginForCode, this)
        loginForCodeData._setOnLoadingListener(object : SimpleProgressRequestListener<UserEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<UserEntity>) {
                UserInfoManager.user = result.data
                // A null type becomes "" and lands in else. "1" and "2" open MainActivity, "3" and
                // "4" open MainStoreActivity. Anything else shows a toast and returns before
                // finish, so the user stays here even though UserInfoManager already holds the
                // user.
                when (result.data.shopMemberType ?: "") {
                    "1" -> startActivity<MainActivity>()
                    "2" -> startActivity<MainActivity>()
                    "3" -> startActivity<MainStoreActivity>()
                    "4" -> startActivity<MainStoreActivity>()
                    else -> {
                        showToast("未知账户类型: ${result.data.shopMemberType}")
                        return
                    }
                }
                finish()
            }
        })
        loginData = LoadData(Api.Login, this)
        loginData._setOnLoadingListener(object : SimpleProgressRequestListener<UserEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<UserEntity>) {
                // The toggle is read when the response arrives, not when the request was sent, so
                // switching modes in between changes whether the account is remembered.
                if (!toggleButton.isChecked) {
                    account = edit_account.text.toString()
                    // Only the account is remembered; the password is never stored.
                    map[account] = ""
                    // reassign so the delegate stores the updated map
                    map = map
                }
                UserInfoManager.user = result.data
                // Same routing as the code login: unknown types keep this screen open.
                when (result.data.shopMemberType ?: "") {
                    "1" -> startActivity<MainActivity>()
                    "2" -> startActivity<MainActivity>()
                    "3" -> startActivity<MainStoreActivity>()
                    "4" -> startActivity<MainStoreActivity>()
                    else -> {
                        showToast("未知账户类型: ${result.data.shopMemberType}")
                        return
                    }
                }
                finish()
            }
        })
        // Sends an SMS code to a phone without authentication. Success disables the button and
        // starts the countdown.
        codeData = LoadData(Api.SendMsmCodeNoAuth, this)
        codeData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                // The button stays disabled until the timer's onFinish turns it back on, so
                // repeated taps cannot resend during the 60 seconds.
                tv_code.isEnabled = false
                timer.start()
            }
        })
    }

    private fun initView() {
        edit_account.setText(account)
        // Pre-fills the password with the stored value for the last account; given what this class
        // stores, that is empty text.
        edit_pwd.setText(map.get(account))
        iv_show.setOnClickListener(this)
        tv_login.setOnClickListener(this)
        tv_register.setOnClickListener(this)
        tv_reset.setOnClickListener(this)
        tv_code.setOnClickListener(this)
        iv_check.setOnClickListener(this)
        // When checked, code mode is on: the account block hides and the phone/code block shows.
        toggleButton.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                layout_account.setVisibility(View.GONE)
                layout_code.setVisibility(View.VISIBLE)
            } else {
                layout_account.setVisibility(View.VISIBLE)
                layout_code.setVisibility(View.GONE)
            }
        }
        // Builds one text whose four bracketed titles are each clickable. Each opens
        // WebArticleActivity with a display title and a key passed in "data".
        tv_check.text = _Span.newSpan("注册登录即表示同意")
                .append("《示例商城平台服务协议》").setTextColor(resources.getColor(R.color.theme)).setOnClickListener(tv_check) {
                    startActivity<WebArticleActivity>("android.intent.extra.TITLE" to "示例商城平台服务协议", "data" to "user_service_protocol")
                }
                .append("《示例商城店铺服务协议》").setTextColor(resources.getColor(R.color.theme)).setOnClickListener(tv_check) {
                    startActivity<WebArticleActivity>("android.intent.extra.TITLE" to "示例商城店铺服务协议", "data" to "dealer_service_protocol")
                }
                .append("《隐私政策》").setTextColor(resources.getColor(R.color.theme)).setOnClickListener(tv_check) {
                    startActivity<WebArticleActivity>("android.intent.extra.TITLE" to "隐私政策", "data" to "privacy_agreement")
                }
                .append("《代收代付协议》").setTextColor(resources.getColor(R.color.theme)).setOnClickListener(tv_check) {
                    startActivity<WebArticleActivity>("android.intent.extra.TITLE" to "代收代付协议", "data" to "dealer_business_protocol")
                }
                .build()
        // The adapter is built once from the map as it stands at creation, so accounts remembered
        // later show up only the next time the screen is created.
        edit_account.setAdapter(ArrayAdapter(this, R.layout.lib_list_item_1, map.map { _Item(it.key, it.value) }.toList()))
        edit_account.setOnItemClickListener { parent, view, position, id ->
            val item = parent.getItemAtPosition(position) as _Item<String, String>
            _EditTexts.setText(edit_account, item.key)
            edit_pwd.setText(item.value)
            // Set after _EditTexts.setText, so that call's own text change does not wipe the
            // password that was just filled in.
            isAutoComplete = true
        }
        edit_account.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Only the first edit after an autocomplete pick clears the password; the flag is
            // reset on every change, so later edits leave it alone.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (isAutoComplete) {
                    edit_pwd.setText("")
                }
                isAutoComplete = false
            }

        })
        // Runs 60000 ms in total and ticks every 1000 ms.
        timer = object : CountDownTimer((1000 * 60).toLong(), 1000.toLong()) {
            override fun onFinish() {
                tv_code.text = "获取验证码"
                tv_code.isEnabled = true
            }

            override fun onTick(millisUntilFinished: Long) {
                // Integer division floors, so 59400 ms left shows "59s".
                tv_code.text = "${millisUntilFinished / 1000}s"
            }

        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_check -> {
                // Acts as the agreement checkbox; both login paths refuse to send while it is not
                // selected.
                iv_check.isSelected = !iv_check.isSelected
            }
            R.id.iv_show -> {
                // Toggles the password between visible and masked to match the icon's selected
                // state.
                iv_show.isSelected = !iv_show.isSelected
                if (iv_show.isSelected) {
                    _EditTexts.showPassword(edit_pwd)
                } else {
                    _EditTexts.hidePassword(edit_pwd)
                }

            }
            R.id.tv_code -> {
                // The number must be non-blank and pass isMobilePhone before a code is requested
                // with use "login".
                val phone = edit_phone.text.toString()
                if (phone.isBlank()) {
                    showToast("请输入手机号")
                    return
                }
                if (!_Strings.isMobilePhone(phone)) {
                    showToast("请输入正确的手机号")
                    return
                }
                codeData._refreshData("phone" to phone
                        , "use" to "login")
            }
            R.id.tv_login -> {
                // In each mode the field checks run first and the agreement check runs last, so a
                // missing field is reported before the agreement.
                if (toggleButton.isChecked) {
                    val phone = edit_phone.text.toString()
                    if (phone.isBlank()) {
                        showToast("请输入手机号")
                        return
                    }
                    if (!_Strings.isMobilePhone(phone)) {
                        showToast("请输入正确的手机号")
                        return
                    }
                    val code = edit_code.text.toString()
                    if (code.isBlank()) {
                        showToast("请输入验证码")
                        return
                    }
                    if (!iv_check.isSelected) {
                        showToast("需同意相关协议")
                        return
                    }
                    loginForCodeData
                            ._refreshData(
                                    "applicationId" to "YOUR_APP_ID"
                                    , "username" to phone
                                    , "code" to code
                            )
                } else {
                    // This local shadows the account property; the property is only updated after
                    // the login succeeds.
                    val account = edit_account.text.toString()
                    if (account.isBlank()) {
                        showToast("请输入帐号")
                        return
                    }
                    val pwd = edit_pwd.text.toString()
                    if (pwd.isBlank()) {
                        showToast("请输入登录密码")
                        return
                    }
                    if (!iv_check.isSelected) {
                        showToast("需同意相关协议")
                        return
                    }
                    loginData
                            ._refreshData(
                                    "applicationId" to "YOUR_APP_ID"
                                    , "username" to account
                                    , "password" to pwd
                            )
                }
            }
            R.id.tv_register -> {
                startActivity<RegisterCodeActivity>()
            }
            R.id.tv_reset -> {
                // Opens the password reset screen with EXTRA_MODE "1".
                startActivity<ResetPwdActivity>(Constant.EXTRA_MODE to "1")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For request code 22 with RESULT_OK, goes straight to MainActivity and closes this
        // screen. Other results are ignored.
        if (requestCode == 22) {
            if (resultCode == Activity.RESULT_OK) {
                startActivity<MainActivity>()
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops pending ticks from changing tv_code after the screen is destroyed.
        timer.cancel()
    }

}
