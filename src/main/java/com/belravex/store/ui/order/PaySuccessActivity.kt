/*
 * Shows a payment-success screen for the order number passed in the intent. A payMode of 1 makes
 * an extra hint visible. Tapping tv_order opens the order detail for that order, reports RESULT_OK
 * to the caller and closes this screen.
 */
package com.belravex.store.ui.order

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.belravex.store.Constant
import com.belravex.store.R
import com.belravex.store.base.BaseActivity

import org.jetbrains.anko.startActivity

class PaySuccessActivity : BaseActivity() {
    private lateinit var orderSn: String
    private var payMode = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_success)

        // This throws if the caller omits Constant.EXTRA_STRING_ID, so the order number is required.
        orderSn = intent.getStringExtra(Constant.EXTRA_STRING_ID)!!
        // Defaults to 0 when the extra is absent, which leaves tv_hint at whatever visibility the
        // layout sets.
        payMode = intent.getIntExtra(Constant.EXTRA_TYPE,0)

        initRequest()
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_order).setOnClickListener(this)
        if (payMode == 1) findViewById<TextView>(R.id.tv_hint).visibility = View.VISIBLE
    }


    override fun onClick(v: View) {
        if (v.id == R.id.tv_order) {
            startActivity<OrderDetailForPlatformActivity>(Constant.EXTRA_STRING_ID to orderSn)
            // The result is set before finish so that it reaches a caller that started this
            // activity for a result.
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private fun initRequest() {

    }
}
