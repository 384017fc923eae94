/*
 * Shows the detail of one after-sale request and lets the user cancel it, apply again, view its
 * attachments or copy its numbers. onCreate reads the bill number, order number and platform flag
 * from the intent, then initRequest sets up two LoadData requests: a detail load whose result goes
 * to initData, and a cancel request fired only from the confirm dialog. initData stores the entity
 * and switches sections of the layout on by status code. onClick reads that stored entity, so its
 * actions depend on the detail load having completed.
 */
package com.belravex.store.ui.order

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belravex.store.Constant
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.order.OrderAfterDetailEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.utils.refererUrl
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Systems
import org.jetbrains.anko.alert
import org.jetbrains.anko.cancelButton
import org.jetbrains.anko.okButton
import org.jetbrains.anko.startActivity

class OrderAfterSaleDetailActivity : BaseActivity() {

    /**
     * Read from Constant.EXTRA_CODE and sent as the "orderSubNo" parameter in both the detail and
     * cancel requests.
     */
    lateinit var orderSn: String

    /**
     * Read from Constant.EXTRA_STRING_ID and sent as the "billNo" parameter in both requests.
     */
    lateinit var billNo: String

    /**
     * Defaults to 0 when the intent has no Constant.EXTRA_TYPE; 0 selects Api.OrderAfterDetail and
     * any other value selects Api.OrderAfterStoreDetail.
     */
    private var isPlatform = 0

    private lateinit var loadData: LoadData<OrderAfterDetailEntity>
    lateinit var cancelData: LoadData<Void>

    /**
     * Stays null until the detail load completes; onClick reads it with ?. for the request and
     * image buttons, so a tap before then passes null extras.
     */
    private var data: OrderAfterDetailEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_after_store_detail)
        // Both extras are force-unwrapped, so opening this screen without Constant.EXTRA_STRING_ID or
        // Constant.EXTRA_CODE throws NullPointerException before any view is set up.
        billNo = intent.getStringExtra(Constant.EXTRA_STRING_ID)!!
        orderSn = intent.getStringExtra(Constant.EXTRA_CODE)!!
        isPlatform = intent.getIntExtra(Constant.EXTRA_TYPE , 0)

        initView()
        initRequest()
    }

    private fun initView() {
        // Every view registered here is handled by onClick, which branches on the view id.
        findViewById<TextView>(R.id.tv_request).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_request2).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_images).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_orderSn).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_afterSn).setOnClickListener(this)
    }

    private fun initRequest() {
        cancelData = LoadData(Api.CancelOrderAfter, this)
        // On completion the cancel shows the server message, returns RESULT_OK so the caller can
        // react, and closes this screen.
        cancelData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })

        if(isPlatform == 0){
            loadData = LoadData(Api.OrderAfterDetail, this)
        }else{
            loadData = LoadData(Api.OrderAfterStoreDetail, this)
        }
        loadData._setOnLoadingListener(object : LoadingHelper<OrderAfterDetailEntity>(findViewById(R.id.layout_context), loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<OrderAfterDetailEntity>) {
                initData(result.data)
            }
        })
        // The detail request carries the same two parameters as the cancel request.
        loadData._refreshData("billNo" to billNo, "orderSubNo" to orderSn)
    }

    internal fun initData(data: OrderAfterDetailEntity) {
        this.data = data

        // The images button starts out visible and is hidden only after data arrives with no
        // attachments.
        if (data.attachmentList.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_images).visibility = View.GONE
        }

        // A null status code becomes "", which matches no branch, so only the shared fields below
        // are filled. Code "1" is the only case that shows the cancel button; "3" and "4" show the
        // return address, and "4" also lists the return shipping details.
        when (data.afterSaleStatusCode ?: "") {
            "1" -> {
                findViewById<TextView>(R.id.tv_desc).text = "请等待商家处理。"
                findViewById<TextView>(R.id.tv_cancel).visibility = View.VISIBLE
            }
            "2" -> {
                findViewById<TextView>(R.id.tv_desc).text = "商家正在加紧处理中，请耐心等待。"
            }
            "3" -> {
                findViewById<TextView>(R.id.tv_desc).text = "商家已同意退货，请尽快退货。若长时间未回填物流信息，售后将自动关闭。"

                findViewById<LinearLayout>(R.id.layout_refundInfo).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_refundDesc).text = data.returnGoodsAddress

            }
            "4" -> {
                findViewById<TextView>(R.id.tv_desc).text = "商家确认货物中，请耐心等待。"

                findViewById<LinearLayout>(R.id.layout_refundInfo).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_refundDesc).text = data.returnGoodsAddress

                findViewById<LinearLayout>(R.id.layout_returnInfo).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_returnDesc).text = "物流公司：" + data.returnGoodsLogisticsCompanyName +
                        "\n运单号：" + data.returnGoodsWaybill + "\n运费：" + data.returnGoodsFreight

            }
            "5" -> {
                findViewById<TextView>(R.id.tv_desc).text = "商家打款中，请耐心等待。"
            }
            "6" -> {
                findViewById<TextView>(R.id.tv_desc).text ="退款金额"
                findViewById<TextView>(R.id.tv_refundPrice).text = "¥"+data.refundSum
            }
            "7" -> {
                // Chooses between two retry buttons: a non-blank remark, such as "out of stock",
                // shows the reason with tv_request2; a null or blank remark, such as "  ", shows
                // the closed message with tv_request.
                if (!data.receptionRemark.isNullOrBlank()) {
                    findViewById<TextView>(R.id.tv_desc).text = "退款关闭原因"

                    findViewById<TextView>(R.id.tv_causeValue).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_causeValue).text = data.receptionRemark

                    findViewById<TextView>(R.id.tv_request2).visibility = View.VISIBLE
                }else{
                    findViewById<TextView>(R.id.tv_desc).text = "售后已关闭，请重新申请。"
                    findViewById<TextView>(R.id.tv_request).visibility = View.VISIBLE
                }

            }
        }

        // These fields are filled for every status, including unmatched ones.
        findViewById<TextView>(R.id.tv_afterSn).text = data.billNo
        findViewById<TextView>(R.id.tv_orderSn).text = data.orderSubNo
        findViewById<TextView>(R.id.tv_status).text = data.afterSaleStatusName
        findViewById<TextView>(R.id.tv_afterStatus).text = data.afterSaleStatusName
        findViewById<TextView>(R.id.tv_name).text = data.retNextWorkContactsName
        findViewById<TextView>(R.id.tv_phone).text = data.retNextWorkTel
        findViewById<TextView>(R.id.tv_date).text = data.formatCreateTime



        // A new adapter is attached on each initData call, replacing the previous list of returned
        // goods.
        findViewById<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<OrderAfterDetailEntity.RetNextDetailVO>(
                R.layout.item_list_after_detail_goods, data.retNextDetailVOList) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: OrderAfterDetailEntity.RetNextDetailVO) {
                holder.getView<TextView>(R.id.tv_name).text = item.goodsNameSale
                holder.getView<TextView>(R.id.tv_date).text = item.expiryDate
                holder.getView<ImageView>(R.id.iv_image).let {
                    Glide.with(it).load(item.thumbImgUrl.refererUrl()).into(it)
                }
                holder.getView<TextView>(R.id.tv_attr).text = item.specName
                // The count is left empty only when wrongNum is exactly "0"; a value of "2" shows
                // "x2".
                if (item.wrongNum == "0") {
                    holder.getView<TextView>(R.id.tv_count).text = ""
                } else {
                    holder.getView<TextView>(R.id.tv_count).text = "x" + item.wrongNum
                }

                holder.getView<TextView>(R.id.tv_cause).text = item.refundReason
                holder.getView<TextView>(R.id.tv_desc).text = item.refundRemark
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_cancel -> {
                // Only the OK button sends the cancel request; the other button closes the dialog
                // without acting.
                alert {
                    message = "确认撤销申请么"
                    okButton { cancelData._refreshData("billNo" to billNo, "orderSubNo" to orderSn) }
                    cancelButton { }
                }.show()
            }
            R.id.tv_request, R.id.tv_request2-> {
                // Both retry buttons open the same screen with the sub-order number from the
                // loaded data.
                startActivity<OrderAfterSaleChooseActivity>(Constant.EXTRA_STRING_ID to data?.orderSubNo)
            }

            R.id.tv_images -> {
                // The attachment list is passed as a JSON string under the key "data", or as null
                // when there is no data or no list.
                startActivity<OrderAfterSalePhotoActivity>("data" to data?.attachmentList?.let { Gson().toJson(it) })
            }

            R.id.tv_afterSn -> {
                // Copies the after-sale number from the loaded entity rather than the billNo taken
                // from the intent.
                _Systems.copy(this, data!!.billNo)
                showToast("复制成功")
            }

            R.id.tv_orderSn -> {
                _Systems.copy(this, data!!.orderSubNo)
                showToast("复制成功")
            }
        }
    }

}
