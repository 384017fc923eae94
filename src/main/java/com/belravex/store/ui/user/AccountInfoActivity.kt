/*
 * Shows the signed-in account's name and phone from UserInfoManager.vStore, and sends taps to the
 * password reset, phone binding or account removal screens. The phone row opens BindPhoneActivity
 * when no phone is stored and UpdateBindPhoneActivity otherwise, both for a result with request
 * code 22. When such a screen returns RESULT_OK, onActivityResult rereads vStore and redraws the
 * same fields, so the screen shows whatever phone the child screen wrote into vStore. The removal
 * entry is visible only for the main account.
 */
package com.belravex.store.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.belravex.store.Constant
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.manager.UserInfoManager

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class AccountInfoActivity : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_info)

        initView()
    }

    private fun initView() {
        // If vStore is null, none of the account fields are touched and the layout's default texts
        // stay.
        UserInfoManager.vStore?.let {
            findViewById<TextView>(R.id.tv_account).text = it.account
            // A null or blank phone leaves tv_phone unchanged and gives tv_bind the bind prompt;
            // otherwise the number is shown and tv_bind offers to change it.
            if (it.phone.isNullOrBlank()) {
                findViewById<TextView>(R.id.tv_bind).text = "去绑定"
            } else {
                findViewById<TextView>(R.id.tv_phone).text = it.phone
                findViewById<TextView>(R.id.tv_bind).text = "修改手机号"
            }
        }

        if (UserInfoManager.isMainAccount()) {
            findViewById<TextView>(R.id.tv_destroy).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_destroy).visibility = View.GONE
        }

        findViewById<LinearLayout>(R.id.layout_phone).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_modifyPwd).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_destroy).setOnClickListener(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result code, such as the user backing out, leaves the displayed values as they
        // were.
        if (resultCode == Activity.RESULT_OK) {
            UserInfoManager.vStore?.let {
                findViewById<TextView>(R.id.tv_account).text = it.account
                if (it.phone.isNullOrBlank()) {
                    findViewById<TextView>(R.id.tv_bind).text = "去绑定"
                } else {
                    findViewById<TextView>(R.id.tv_phone).text = it.phone
                    findViewById<TextView>(R.id.tv_bind).text = "修改手机号"
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_modifyPwd -> {
                startActivity<ResetPwdActivity>(Constant.EXTRA_MODE to "2")
            }
            R.id.layout_phone -> {
                // The target is chosen from the phone stored at tap time, which matches the label
                // set in initView.
                if (UserInfoManager.vStore?.phone.isNullOrBlank()) {
                    startActivityForResult<BindPhoneActivity>(22)
                } else {
                    startActivityForResult<UpdateBindPhoneActivity>(22)
                }
            }
            R.id.tv_destroy -> {
                startActivity<LogoffAccountActivity>()
            }
        }
    }

}
