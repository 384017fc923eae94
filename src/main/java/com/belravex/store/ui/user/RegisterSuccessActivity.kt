/*
 * Shows the account, password and phone from the CreateAccountEntity passed under "data". Both the
 * submit button and the return action finish with RESULT_OK, so the caller sees completion either
 * way.
 */
package com.belravex.store.ui.user

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.user.CreateAccountEntity

class RegisterSuccessActivity : BaseActivity() {

    private lateinit var data: CreateAccountEntity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_success)

        // This is a hard cast, so a missing or wrong extra throws here, before any view is filled.
        data = intent?.getSerializableExtra("data") as CreateAccountEntity

        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_account).text = data.account
        findViewById<TextView>(R.id.tv_pwd).text = data.password
        findViewById<TextView>(R.id.tv_phone).text = data.phone

        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_submit -> {
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    /**
     * Overridden so that backing out also reports RESULT_OK.
     */
    override fun onReturn(v: View) {
        setResult(RESULT_OK)
        finish()
    }

}
