/*
 * Lets the user pick an after-sale option for one order. onCreate reads the order number, wires
 * the option click handlers, then fetches the order's after-sale data through
 * Api.OrderAfterRequest. When that load completes, initData shows the first goods item and reveals
 * options according to the order status. A tapped option opens OrderAfterSaleRequestActivity for a
 * result, and a RESULT_OK from it is passed back to this screen's caller before this screen
 * finishes.
 */
package com.belravex.store.ui.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.belravex.store.Constant
import com.bumptech.glide.Glide
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.order.OrderAfterRequestEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.belravex.store.utils.refererUrl
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

import kotlinx.android.synthetic.main.activity_order_after_choose.*
import org.jetbrains.anko.startActivityForResult

class OrderAfterSaleChooseActivity : BaseActivity(), View.OnClickListener {

    private lateinit var loadData: LoadData<OrderAfterRequestEntity>
    private lateinit var orderSn: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_after_choose)
        // The order number extra is required; a launch without Constant.EXTRA_STRING_ID throws here.
        orderSn = intent.getStringExtra(Constant.EXTRA_STRING_ID)!!

        initView()

        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.OrderAfterRequest, this)
        loadData._setOnLoadingListener(object : LoadingHelper<OrderAfterRequestEntity>(
            findViewById(R.id.layout_context), loadData) {

            // Only the completion callback is overridden, and it hands result.data straight to
            // initData.
            override fun __onComplete(
                request: HttpRequest,
                result: IHttpResult<OrderAfterRequestEntity>
            ) {
                initData(result.data)
            }
        })
        // The single request parameter is the order number under the key "orderSn".
        loadData._refreshData("orderSn" to orderSn)
    }

    fun  initData(data: OrderAfterRequestEntity) {
        // Only the first goods entry is displayed; with an empty list the image, name and spec
        // views stay untouched.
        data.goodsList.firstOrNull()?.let {
            Glide.with(iv_image).load(it.thumbImgUrl.refererUrl()).into(iv_image)
            tv_name.text = it.goodsNameSale
            tv_attr.text = it.spec
        }

        // A null status becomes "", which matches no branch, so no option is revealed; "un_paid"
        // also reveals none. For example "distributed" reveals layout_1, while "closed" or
        // "complete" reveal layout_2. No branch here changes layout_3.
        when(data.orderStatus ?: "") {

            "un_paid" ->{ // 未支付
            }

            "un_shipped", // 未发货
            "distributed" -> {
                layout_1.visibility = View.VISIBLE
            }

            "canceled_by_user",
            "closed",
            "canceled_by_sys" -> { // 交易关闭, 取消
                layout_2.visibility = View.VISIBLE
            }

            "un_received",
            "received_by_sys", // 已签收
            "received_by_user" -> { // 确认收货
                layout_2.visibility = View.VISIBLE
            }

            "complete", // 交易成功
            "complete_un_shipped" ->{ // 交易成功

                layout_2.visibility = View.VISIBLE
            }
        }
    }

    private fun initView() {

        layout_1.setOnClickListener(this)
        layout_2.setOnClickListener(this)
        layout_3.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // Each option opens the request screen with the same order and request code 22; the
        // Constant.EXTRA_TYPE extra carries the option's code: "1" refund, "2" return and refund, "5"
        // exchange.
        when(v.id) {

            // 退款
            R.id.layout_1 -> startActivityForResult<OrderAfterSaleRequestActivity>(22, Constant.EXTRA_STRING_ID to orderSn, Constant.EXTRA_TYPE to "1")

            // 退货退款
            R.id.layout_2 -> startActivityForResult<OrderAfterSaleRequestActivity>(22, Constant.EXTRA_STRING_ID to orderSn, Constant.EXTRA_TYPE to "2")

            // 换货
            R.id.layout_3 -> startActivityForResult<OrderAfterSaleRequestActivity>(22, Constant.EXTRA_STRING_ID to orderSn, Constant.EXTRA_TYPE to "5")

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked, so any child returning RESULT_OK closes this screen and
        // reports OK upward; a cancelled child leaves it open for another choice.
        if(resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

}
