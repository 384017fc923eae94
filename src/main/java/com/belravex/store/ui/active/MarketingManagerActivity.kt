/*
 * Deprecated screen with two entries, coupon management and discount management. initView sets
 * this activity as the click listener of both views, and onClick opens the matching activity by
 * view id.
 */
package com.belravex.store.ui.active

import android.os.Bundle
import android.view.View

import com.belravex.store.R
import com.belravex.store.base.BaseActivity

import kotlinx.android.synthetic.main.activity_marketing.*
import org.jetbrains.anko.startActivity

/**
 * 营销管理页面
 */
@Deprecated(message = "没有此页面")
class MarketingManagerActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_marketing)
        initView()
    }

    private fun initView() {
        tv_coupon.setOnClickListener(this)
        tv_discount.setOnClickListener(this)
    }
    override fun onClick(v: View) {
        // Clicks from any other view id do nothing.
        when (v.id) {
            R.id.tv_coupon -> {
                startActivity<CouponManagerActivity>()
            }
            R.id.tv_discount -> {
                startActivity<DiscountManagerActivity>()
            }
        }
    }
}
