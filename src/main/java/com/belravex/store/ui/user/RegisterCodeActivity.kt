/*
 * First registration step: the user enters an invitation code, which is sent to Api.VerifyCode as
 * the "inviteCode" parameter. A successful verification opens RegisterStoreActivity for a result,
 * passing the verified entity under "data". The submit button is enabled only while the code field
 * has text. onClick checks again for a blank code, so whitespace-only input shows a toast instead
 * of sending a request. submitData is created once in onCreate and reused for every submission.
 */
package com.belravex.store.ui.user

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.user.VerifyCodeEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

import org.jetbrains.anko.startActivityForResult

class RegisterCodeActivity : BaseActivity() {

    private lateinit var submitData: LoadData<VerifyCodeEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_code)

        initView()
        initRequest()
    }

    private fun initRequest() {
        submitData = LoadData(Api.VerifyCode, this)

        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<VerifyCodeEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<VerifyCodeEntity>) {

                // Each completed verification launches the next step again. This activity is not
                // finished, so it stays underneath.
                startActivityForResult<RegisterStoreActivity>(4242, "data" to result.data)

            }

        })

    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)

        // The enabled state follows the field on every edit: typing "a" enables submit, and
        // deleting back to empty disables it. The starting state comes from the layout.
        findViewById<EditText>(R.id.edit_code).addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                findViewById<TextView>(R.id.tv_submit).isEnabled = !findViewById<EditText>(R.id.edit_code).text.isNullOrEmpty()
            }

        })

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_submit -> {
                val code = findViewById<EditText>(R.id.edit_code).text.toString()
                // isBlank rejects input such as three spaces, which the watcher counts as
                // non-empty.
                if (code.isBlank()) {
                    showToast("请输入邀请码")
                    return
                }

                submitData._refreshData("inviteCode" to code)
            }
        }
    }

}
