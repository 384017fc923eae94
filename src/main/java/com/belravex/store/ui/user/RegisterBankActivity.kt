/*
 * Collects a payout bank account (account name, bank name, reserved phone, identity and remittance
 * method) and returns it to the caller as a BankInfo result rather than sending it to the server.
 * A BankInfo passed in under "data" pre-fills the fields. The title-bar action builds a fresh
 * BankInfo from what is on screen and returns it with RESULT_OK under the same "data" key.
 */
package com.belravex.store.ui.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.other.BankInfo
import com.belravex.store.widget.DataDirTextView
import com.belravex.store.widget.dialog.ProtocolDialog

class RegisterBankActivity : BaseActivity() {

    /**
     * Null when the caller passed nothing, or passed something other than a BankInfo, because of
     * the safe cast.
     */
    private var data: BankInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_bank)

        data = intent?.getSerializableExtra("data") as? BankInfo

        initView()
        initRequest()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_titleBar_right).setOnClickListener(this)

        data?.let {

            findViewById<EditText>(R.id.edit_account).setText(it.accountName)
            findViewById<EditText>(R.id.edit_bankName).setText(it.bankName)
            findViewById<EditText>(R.id.edit_phone).setText(it.bankReservedPhone)
            findViewById<EditText>(R.id.edit_identity).setText(it.identity)
            // The remittance widget holds a display name and a code; the code is what the submit
            // check later requires.
            findViewById<DataDirTextView>(R.id.tv_way).setData(it.remitTypeName, it.remitType)

        }

        // The account-service protocol dialog is shown every time onCreate runs, whether or not
        // the fields were pre-filled.
        ProtocolDialog(this).apply {
            setType("account_service_protocol")
        }.show()
    }

    private fun initRequest() {

    }

    override fun onClick(v: View) {
        when (v.id) {

            R.id.tv_titleBar_right -> {

                // Only the remittance method is validated, so the text fields may be returned
                // empty.
                if (findViewById<DataDirTextView>(R.id.tv_way).code == null) {
                    showToast("请选择打款方式")
                    return
                }

                val accountName = findViewById<EditText>(R.id.edit_account).text.toString()
                val bankName = findViewById<EditText>(R.id.edit_bankName).text.toString()
                val phone = findViewById<EditText>(R.id.edit_phone).text.toString()
                val identity = findViewById<EditText>(R.id.edit_identity).text.toString()

                // A new object replaces any pre-filled one, so any field besides the six set below
                // takes BankInfo's default rather than the passed value.
                data = BankInfo()

                data!!.accountName = accountName
                data!!.bankName = bankName
                data!!.bankReservedPhone = phone
                data!!.remitType = findViewById<DataDirTextView>(R.id.tv_way).code
                data!!.remitTypeName = findViewById<DataDirTextView>(R.id.tv_way).name
                data!!.identity = identity

                setResult(RESULT_OK, Intent().putExtra("data", data))
                finish()

            }

        }
    }

}
