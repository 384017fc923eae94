/*
 * Shows a pull-to-refresh list of platform after-sale requests. Each card holds a nested list of
 * its goods and buttons chosen by the request's status code. onCreate builds the adapter before
 * the requests because the list listener is handed that adapter. The list loader fills the adapter
 * through SimpleListRequestListener and the refresh layout. Both a finished cancel and any child
 * screen that returns RESULT_OK reload the list through refreshData.
 */
package com.belravex.store.ui.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belravex.store.Constant
import com.bumptech.glide.Glide
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseRecyclerAdapter
import com.belravex.store.entity.order.AfterListEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.utils.refererUrl
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivityForResult

/**
 * 平台售后
 */
class OrderAfterSaleForPlatformActivity : BaseActivity() {

    /**
     * Loads the after-sale list. It is created in initRequest and reloaded only through
     * refreshData.
     */
    private lateinit var loadData: LoadData<AfterListEntity>
    /**
     * Sends the cancel request for one after-sale bill. Only the result message is used; the body
     * type is Void.
     */
    private lateinit var cancelData: LoadData<Void>

    /**
     * Outer card adapter, assigned in initView. It must exist before initRequest reads it.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<AfterListEntity.Item>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_after)

        // Must run before initRequest, which reads adapter; reading a lateinit property before it
        // is assigned throws.
        initView()

        initRequest()
    }

    /**
     * 初始化request
     */
    private fun initRequest() {
        // The cancel request runs with a progress listener. On completion it shows the server
        // message and reloads the list so the cancelled card can show its new status.
        cancelData = LoadData(Api.CancelOrderAfter, this)
        cancelData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                refreshData()
            }
        })

        loadData = LoadData(Api.OrderAfterSale, this)
        // Ties the refresh layout, the loader and the adapter together, so loaded items reach the
        // outer list through this listener.
        loadData._setOnLoadingListener(SimpleListRequestListener(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), loadData, adapter))
        // First load, issued only after both loaders exist.
        refreshData()
    }

    /**
     * Called on start, after a cancel completes, and when a child screen returns RESULT_OK.
     */
    fun refreshData() {
        loadData._refreshData()
    }


    private fun initView() {
        adapter = object : BaseRecyclerAdapter<AfterListEntity.Item>(R.layout.item_list_order_after_platform) {
            // Binds the status name, the nested goods list, and the buttons for this card's status
            // code.
            override fun bindViewHolder(viewHolder: _ViewHolder, position: Int, afterSale: AfterListEntity.Item) {
                viewHolder.getView<TextView>(R.id.tv_status).text = afterSale.afterSaleStatusName
                // A new inner adapter is built on every bind, holding this card's
                // retNextDetailVOList.
                viewHolder.getView<RecyclerView>(R.id.recyclerView).adapter =
                        object : _BaseRecyclerAdapter<AfterListEntity.RetNextDetailVO>(R.layout.item_list_order_after_goods, afterSale.retNextDetailVOList) {
                            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: AfterListEntity.RetNextDetailVO) {
                                item.apply {
                                    // The thumbnail URL is passed through refererUrl before Glide
                                    // loads it into the image view.
                                    holder.getView<ImageView>(R.id.iv_image).also { Glide.with(it).load(refererUrl(thumbImgUrl)).into(it) }
                                    holder.getView<TextView>(R.id.tv_name).text = goodsNameSale
                                    holder.getView<TextView>(R.id.tv_attr).text = specName
                                    holder.getView<TextView>(R.id.tv_date).text = expiryDate
                                    // The count is blank only when wrongNum is exactly "0". Any
                                    // other value, for example "3", shows as "x3".
                                    if (wrongNum == "0") {
                                        holder.getView<TextView>(R.id.tv_count).text = ""
                                    } else {
                                        holder.getView<TextView>(R.id.tv_count).text = "x$wrongNum"
                                    }
                                }
                            }
                        }

                // A null status code becomes "", which matches no branch. In that case the
                // selection state and button visibility below are not set for this card.
                when (afterSale.afterSaleStatusCode ?: "") {
                    "1" -> {
                        // Only codes "1" and "7" mark the status text selected; every other listed
                        // code clears it.
                        viewHolder.getView<TextView>(R.id.tv_status).isSelected = true

                        viewHolder.getView<View>(R.id.tv_cancel).visibility = View.VISIBLE
                        // Only code "1" shows the cancel button, and a confirmation dialog guards
                        // it. The negative button only closes the dialog.
                        viewHolder.getView<View>(R.id.tv_cancel).setOnClickListener {
                            alert {
                                message = "确认撤销申请么"
                                positiveButton(android.R.string.ok) {
                                    // Sends the card's billNo and orderSubNo; cancelData's
                                    // listener then reloads the list.
                                    cancelData._refreshData("billNo" to afterSale.billNo, "orderSubNo" to afterSale.orderSubNo)
                                }
                                negativeButton(android.R.string.cancel) {

                                }
                            }.show()
                        }
                        viewHolder.getView<View>(R.id.tv_append).visibility = View.GONE
                    }
                    "2" -> {
                        viewHolder.getView<TextView>(R.id.tv_status).isSelected = false

                        viewHolder.getView<View>(R.id.tv_cancel).visibility = View.GONE
                        viewHolder.getView<View>(R.id.tv_append).visibility = View.GONE
                    }
                    "3" -> {
                        viewHolder.getView<TextView>(R.id.tv_status).isSelected = false

                        viewHolder.getView<View>(R.id.tv_cancel).visibility = View.GONE
                        // Only code "3" shows the append button, labelled to backfill the
                        // logistics tracking number.
                        viewHolder.getView<View>(R.id.tv_append).visibility = View.VISIBLE
                        viewHolder.getView<TextView>(R.id.tv_append).text = "回填物流单号"
                        viewHolder.getView<View>(R.id.tv_append).setOnClickListener {
                            // Opens the logistics screen with request code 11, passing billNo and
                            // orderSubNo. A RESULT_OK on return triggers a reload in
                            // onActivityResult.
                            startActivityForResult<OrderAfterSaleAppendLogisticsActivity>(11, Constant.EXTRA_STRING_ID to afterSale.billNo, Constant.EXTRA_CODE to afterSale.orderSubNo)
                        }
                    }
                    "4" -> {
                        viewHolder.getView<TextView>(R.id.tv_status).isSelected = false
                        // Codes "2", "4", "5" and "6" differ only in the status selection. Codes
                        // "4", "5", "6" and "7" all hide both action buttons.
                        viewHolder.getView<View>(R.id.tv_cancel).visibility = View.GONE
                        viewHolder.getView<View>(R.id.tv_append).visibility = View.GONE
                    }
                    "5" -> {
                        viewHolder.getView<TextView>(R.id.tv_status).isSelected = false
                        viewHolder.getView<View>(R.id.tv_cancel).visibility = View.GONE
                        viewHolder.getView<View>(R.id.tv_append).visibility = View.GONE
                    }
                    "6" -> {
                        viewHolder.getView<TextView>(R.id.tv_status).isSelected = false
                        viewHolder.getView<View>(R.id.tv_cancel).visibility = View.GONE
                        viewHolder.getView<View>(R.id.tv_append).visibility = View.GONE
                    }
                    "7" -> {
                        viewHolder.getView<TextView>(R.id.tv_status).isSelected = true
                        viewHolder.getView<View>(R.id.tv_cancel).visibility = View.GONE
                        viewHolder.getView<View>(R.id.tv_append).visibility = View.GONE
                    }
                }

                // Every card's detail button opens the detail screen with EXTRA_TYPE 0 and the
                // same two identifiers. It uses the same request code 11.
                viewHolder.getView<View>(R.id.tv_detail).setOnClickListener {
                    startActivityForResult<OrderAfterSaleDetailActivity>(11, Constant.EXTRA_TYPE to 0, Constant.EXTRA_STRING_ID to afterSale.billNo, Constant.EXTRA_CODE to afterSale.orderSubNo)
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // requestCode is not checked, so a RESULT_OK from either child screen reloads the list
        // from the start.
        if (resultCode == Activity.RESULT_OK) {
            refreshData()
        }
    }
}
