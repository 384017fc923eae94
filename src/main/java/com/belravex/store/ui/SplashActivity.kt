/*
 * Startup screen that sends a system-config request to set the gray theme, asks for privacy
 * consent if it hasn't been given, then sends the user on to a main screen or to login. Routing
 * happens in gotoActivity, which runs only after consent, either right away or from the dialog's
 * agree button. The screen always finishes itself once it has routed, so the user doesn't come
 * back to it.
 */
package com.belravex.store.ui

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.belravex.store.Constant
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.other.SystemConfigEntity
import com.belravex.store._app
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleRequestListener
import com.belravex.store.ui.common.WebArticleActivity
import com.belravex.store.ui.main.MainActivity
import com.belravex.store.ui.main.MainStoreActivity
import com.belravex.store.ui.user.LoginActivity
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Span
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class SplashActivity : BaseActivity() {

    private lateinit var configData: LoadData<SystemConfigEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // The request is sent before the consent check, so it goes out even while the dialog is
        // still waiting for an answer.
        initRequest()

        // The dialog can't be cancelled, so the only ways out are agreeing, which sets
        // Constant.isAgreePrivate and skips this branch on later checks, or leaving, which closes
        // the screen.
        if (!Constant.isAgreePrivate) {
            AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("隐私政策")
                .setView(TextView(this).apply {
                    setPadding(dip(15), dip(15), dip(15), dip(15))
                    text = _Span.newSpan("请你务必审慎阅读、充分理解\"隐私协议\"各条款，包括但不限于：为了向你提供通讯，内容分享等服务，我们需要收集你的设备信息、操作日志等个人信息。你可以在\"设置\"中查看、变更个人信息。\n你可阅读")
                        .append("《隐私政策》").setTextColor(Color.BLUE)
                        .setOnClickListener(this, View.OnClickListener {
                            // Opens the privacy text in WebArticleActivity, passing the title and
                            // the "privacy_agreement" key as extras.
                            startActivity<WebArticleActivity>(Intent.EXTRA_TITLE to "隐私协议", "data" to "privacy_agreement")
                        })
                        .append("了解详细信息。如你同意，请点击\"同意\"开始接受我们的服务。")
                        .build()
                })
                .setPositiveButton("同意") { _, _ ->
                    Constant.isAgreePrivate = true
                    // Web environment setup runs here, right after consent; the already-agreed
                    // path does not call it from this screen.
                    _app.initX5Environment()
                    gotoActivity()
                }
                .setNeutralButton("暂不使用") { _, _ ->
                    finish()
                }.show()
        } else {
            gotoActivity()
        }
    }

    private fun initRequest() {
        configData = LoadData(Api.SystemConfig)
        configData._setOnLoadingListener(object : SimpleRequestListener<SystemConfigEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<SystemConfigEntity>) {
                // A missing payload or flag counts as false, the same as an error, so the theme
                // turns gray only when the server sends true.
                Constant.grayTheme = result.data?.homePageSetGray ?: false
            }

            override fun onLoadError(
                api: Api,
                request: HttpRequest,
                result: IHttpResult<SystemConfigEntity>?,
                isNetworkError: Boolean,
                error: String
            ) {
                Constant.grayTheme = false
            }
        })
        configData._refreshData()
    }

    private fun gotoActivity() {
        if (UserInfoManager.isLogin()) {
            // user!! relies on isLogin() meaning a user is stored. Types 1 and 2 open MainActivity
            // and types 3 and 4 open MainStoreActivity. A null type becomes "" and, like any other
            // value, goes to login.
            when (UserInfoManager.user!!.shopMemberType ?: "") {
                "1" -> startActivity<MainActivity>()
                "2" -> startActivity<MainActivity>()
                "3" -> startActivity<MainStoreActivity>()
                "4" -> startActivity<MainStoreActivity>()
                else -> startActivity<LoginActivity>()
            }
        } else {
            startActivity<LoginActivity>()
        }
        // Runs after every route, so the splash is removed from the back stack.
        finish()
    }
}
