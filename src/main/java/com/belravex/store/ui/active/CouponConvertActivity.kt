/*
 * Lets the user type a redemption code and submit it to Api.CouponGet. initView wires the submit
 * view's click handler and a text watcher that enables submit only while the field has text.
 * initRequest builds the loader and its progress listener. onCreate must call initRequest before
 * any click, because onClick uses loadData. When the listener reports completion, the server
 * message is shown as a toast, the caller gets RESULT_OK and the screen closes.
 */
package com.belravex.store.ui.active

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

class CouponConvertActivity : BaseActivity(), View.OnClickListener {

    /**
     * Assigned in initRequest. Reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var loadData: LoadData<Void>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon_convert)
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(
            Api.CouponGet,
            this
        )
        loadData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            // This handler does not check the result, so RESULT_OK is set on every completion the
            // listener reports.
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)

        findViewById<EditText>(R.id.edit_code)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Reads the EditText itself instead of s. Whitespace counts as text, so "  "
                    // enables the button, and onClick's isBlank check then shows the prompt toast
                    // instead of sending.
                    findViewById<TextView>(R.id.tv_submit).isEnabled = !findViewById<EditText>(R.id.edit_code).text.isNullOrEmpty()
                }

                override fun afterTextChanged(s: Editable?) {
                }
            })
    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.tv_submit -> {
                val code = findViewById<EditText>(R.id.edit_code).text.toString()
                if(code.isBlank()) {
                    showToast("请输入兑换码")
                    return
                }

                // The typed code is sent unchanged under the "code" request parameter.
                loadData._refreshData("code" to code)
            }
        }
    }
}
