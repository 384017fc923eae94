/*
 * Shows a store's after-sale requests in a pull-to-refresh list, and lets the user withdraw a
 * pending request, fill in a logistics number, or open a request's detail. Two loaders share the
 * activity. loadData fills the list, and cancelData sends a withdrawal and then reloads the list
 * through refreshData. The list listener is built from the adapter, so initView has to run before
 * initRequest. Child screens are started with request code 11, and any return with RESULT_OK
 * reloads the list.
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

class OrderAfterSaleForStoreActivity : BaseActivity() {

    /**
     * The withdrawal request. Its completion callback shows the returned message and reloads the
     * list, so the withdrawn entry appears with its new status.
     */
    lateinit var cancelData: LoadData<Void>
    private lateinit var adapter: _BaseRecyclerAdapter<AfterListEntity.Item>
    private lateinit var loadData: LoadData<AfterListEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_after_store)
        // initView must come first. initRequest reads the lateinit adapter, and Kotlin throws
        // UninitializedPropertyAccessException if it is read before it is assigned.
        initView()
        initRequest()
    }

    private fun initRequest() {
        cancelData = LoadData<Void>(Api.CancelOrderAfter, this)
        cancelData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this@OrderAfterSaleForStoreActivity){
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                refreshData()
            }
        })
        loadData = LoadData<AfterListEntity>(Api.VOrderAfterSale, this)
        // The listener gets the refresh layout, the loader and the adapter, so it can drive the
        // refresh indicator and put the loaded items into the list.
        loadData._setOnLoadingListener(SimpleListRequestListener(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), loadData, adapter))
        refreshData()
    }

    /**
     * Reloads the list from the start. It is called on creation, after a withdrawal completes, and
     * when a child screen returns RESULT_OK.
     */
    fun refreshData() {
        loadData._refreshData()
    }

    private fun initView() {
        adapter = object : BaseRecyclerAdapter<AfterListEntity.Item>(R.layout.item_list_order_after) {
            override fun bindViewHolder(viewHolder: _ViewHolder, position: Int, afterSale: AfterListEntity.Item) {
                viewHolder.getView<TextView>(R.id.tv_status)!!.text = afterSale.afterSaleStatusName
                // A null applyOrigin becomes "", which matches neither "1" nor "2". In that case
                // tv_source is not written and keeps whatever text the reused row view already
                // had.
                if (afterSale.applyOrigin ?: "" == "1") {
                    viewHolder.getView<TextView>(R.id.tv_source)!!.text = "客户申请"
                } else if (afterSale.applyOrigin ?: "" == "2") {
                    viewHolder.getView<TextView>(R.id.tv_source)!!.text = "代申请"
                }
                // Every bind creates a new nested adapter over this request's own
                // retNextDetailVOList, which lists the goods involved in the request.
                viewHolder.getView<RecyclerView>(R.id.recyclerView)!!.adapter = object : _BaseRecyclerAdapter<AfterListEntity.RetNextDetailVO>(R.layout.item_list_order_after_goods, (afterSale.retNextDetailVOList)) {
                    override fun bindViewHolder(holder: _ViewHolder, position: Int, item: AfterListEntity.RetNextDetailVO) {
                        val imageView = holder.getView<ImageView>(R.id.iv_image)!!
                        Glide.with(imageView).load(refererUrl(item.thumbImgUrl)).into(imageView)
                        holder.getView<TextView>(R.id.tv_name)!!.text = item.goodsNameSale
                        holder.getView<TextView>(R.id.tv_attr)!!.text = item.specName
                        holder.getView<TextView>(R.id.tv_date)!!.text = item.expiryDate
                        // A wrongNum of "0" shows an empty count. Any other value is prefixed with
                        // "x", so "3" shows as "x3".
                        if (item.wrongNum == "0") {
                            holder.getView<TextView>(R.id.tv_count)!!.text = ""
                        } else {
                            holder.getView<TextView>(R.id.tv_count)!!.text = "x${item.wrongNum}"
                        }
                    }
                }
                // The status code decides which buttons show. "1" shows only the withdraw button,
                // "3" shows only the logistics button, and "2", "4", "5", "6" and "7" hide both.
                // "7" is the only code that marks tv_status as selected. A null code becomes "",
                // and like any unlisted code it matches no branch, so the row keeps the states set
                // by an earlier bind.
                when (afterSale.afterSaleStatusCode ?: "") {
                    "1" -> {
                        viewHolder.getView<TextView>(R.id.tv_status)!!.setSelected(false)
                        viewHolder.getView<View>(R.id.tv_cancel).visibility = View.VISIBLE
                        viewHolder.getView<View>(R.id.tv_cancel).setOnClickListener {
                            alert {
                                message = "确认撤销申请么"
                                positiveButton(android.R.string.ok) {
                                    // The withdrawal is sent only after the user taps OK in the
                                    // confirmation dialog. billNo and orderSubNo identify the
                                    // request to the server.
                                    cancelData._refreshData("billNo" to afterSale.billNo,
                                            "orderSubNo" to afterSale.orderSubNo)
                                }
                                negativeButton(android.R.string.cancel) { }
                            }.show()
                        }
                        viewHolder.getView<View>(R.id.tv_append).visibility = View.GONE
                    }
                    "2" -> {
                        viewHolder.getView<TextView>(R.id.tv_status)!!.setSelected(false)
                        viewHolder.getView<View>(R.id.tv_cancel).visibility = View.GONE
                        viewHolder.getView<View>(R.id.tv_append).visibility = View.GONE
                    }
                    "3" -> {
                        viewHolder.getView<TextView>(R.id.tv_status)!!.setSelected(false)
                        viewHolder.getView<View>(R.id.tv_cancel).visibility = View.GONE
                        viewHolder.getView<View>(R.id.tv_append).visibility = View.VISIBLE
                        viewHolder.getView<TextView>(R.id.tv_append)!!.text = "回填物流单号"
                        viewHolder.getView<View>(R.id.tv_append).setOnClickListener {
                            // Passes billNo as EXTRA_STRING_ID and orderSubNo as EXTRA_CODE.
                            // Request code 11 means a RESULT_OK return will reload the list.
                            startActivityForResult<OrderAfterSaleAppendLogisticsActivity>(11, Constant.EXTRA_STRING_ID to afterSale.billNo, Constant.EXTRA_CODE to afterSale.orderSubNo)
                        }
                    }
                    "4" -> {
                        viewHolder.getView<TextView>(R.id.tv_status)!!.setSelected(false)
                        viewHolder.getView<View>(R.id.tv_cancel).visibility = View.GONE
                        viewHolder.getView<View>(R.id.tv_append).visibility = View.GONE
                    }
                    "5" -> {
                        viewHolder.getView<TextView>(R.id.tv_status)!!.setSelected(false)
                        viewHolder.getView<View>(R.id.tv_cancel).visibility = View.GONE
                        viewHolder.getView<View>(R.id.tv_append).visibility = View.GONE
                    }
                    "6" -> {
                        viewHolder.getView<TextView>(R.id.tv_status)!!.setSelected(false)
                        viewHolder.getView<View>(R.id.tv_cancel).visibility = View.GONE
                        viewHolder.getView<View>(R.id.tv_append).visibility = View.GONE
                    }
                    "7" -> {
                        viewHolder.getView<TextView>(R.id.tv_status)!!.setSelected(true)
                        viewHolder.getView<View>(R.id.tv_cancel).visibility = View.GONE
                        viewHolder.getView<View>(R.id.tv_append).visibility = View.GONE
                    }
                }
                viewHolder.getView<View>(R.id.tv_detail).setOnClickListener {
                    // Sends the same Constant.EXTRA_STRING_ID and Constant.EXTRA_CODE extras as the logistics screen,
                    // plus Constant.EXTRA_TYPE set to 1.
                    startActivityForResult<OrderAfterSaleDetailActivity>(11, Constant.EXTRA_TYPE to 1, Constant.EXTRA_STRING_ID to afterSale.billNo, Constant.EXTRA_CODE to afterSale.orderSubNo)
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }


    /**
     * requestCode is not checked. Any child returning RESULT_OK triggers a reload, and any other
     * result leaves the current list as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK)
            refreshData()
    }

}
