/*
 * Sends the text typed into edit_message as feedback when the title-bar right view is tapped.
 * Blank input is refused with a prompt and no request is made. When the request completes, the
 * server message is shown, RESULT_OK is set and the screen closes, so a caller waiting for a
 * result is told it succeeded.
 */
package com.belravex.store.ui.more

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import kotlinx.android.synthetic.main.activity_feedback.*

class FeedbackActivity : BaseActivity() {

    // Feedback request; the Void body means only the result message is used.
    private lateinit var submitData: LoadData<Void>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)

        initView()
        initRequest()
    }

    private fun initRequest() {
        submitData = LoadData(Api.Feedback, this)
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(
                    request: HttpRequest,
                    result: IHttpResult<Void>
            ) {
                showToast(result.message)

                // The result is set before finish so the caller receives RESULT_OK.
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    private fun initView() {
        tv_titleBar_right.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_titleBar_right -> {
                val content = edit_message.text.toString()

                // isBlank also rejects input made only of spaces or newlines.
                if (content.isBlank()) {
                    showToast("请输入您的建议或者意见")
                    return
                }

                // The raw text is sent under the key "message"; it is not trimmed, so surrounding
                // whitespace is kept.
                submitData._refreshData("message" to content)
            }
        }
    }
}
