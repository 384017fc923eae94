/*
 * Lets a signed-in user close their account. Tapping confirm opens a warning dialog, and the
 * Api.Logoff request fires only when that dialog's action runs. The request object is built once
 * in onCreate, so it exists before any click can use it. When the request completes, the server
 * message is shown and UserInfoManager.exit is called with this activity.
 */
package com.belravex.store.ui.user

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.utils.DialogUtils
import com.belravex.store.manager.UserInfoManager
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

/**
 * Description : 注销账户
 */
class LogoffAccountActivity : BaseActivity() {

    private lateinit var loadData: LoadData<Void>
    /**
     * onClick relies on the lateinit loadData, which initRequest sets here before the user can tap
     * anything.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logoff)
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.Logoff, this)
        // The progress listener handles the loading state. Only __onComplete is overridden, so the
        // toast and the exit happen only on the completion path.
        loadData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                UserInfoManager.exit(this@LogoffAccountActivity)
            }
        })
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Cancel just closes the screen and sends no request.
            R.id.tv_cancel -> finish()
            R.id.tv_confirm -> {
                DialogUtils.showActionAlertDialog(this, "注销账户表示您主动放弃权益，请仔细阅读放弃权益内容，确认是否注销账户", "确认注销") {
                    loadData._refreshData()
                }
            }
        }
    }
}
