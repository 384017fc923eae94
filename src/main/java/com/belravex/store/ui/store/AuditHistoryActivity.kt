/*
 * Lists the current store's audit records in a RecyclerView, with refresh and loading handled by
 * SimpleListRequestListener. onCreate must run initView before initRequest, because the listener
 * is built with the adapter, and reading the lateinit adapter earlier would throw. Each row shows
 * date, id and status; status "2" highlights the status and shows the rejection message, and the
 * row buttons either open the authorization letter image or copy the record id.
 */
package com.belravex.store.ui.store

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.store.AuditHistoryEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.belravex.store.ui.common.PhotoViewActivity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._Systems

import kotlinx.android.synthetic.main.activity_audit_history.*

import org.jetbrains.anko.startActivity

/**
 * 审核列表
 */
class AuditHistoryActivity : BaseActivity() {
    private lateinit var loadData: LoadData<AuditHistoryEntity>
    private lateinit var adapter: _BaseRecyclerAdapter<AuditHistoryEntity.Item>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audit_history)
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.AuditList, this)
        loadData._setOnLoadingListener(SimpleListRequestListener(smartRefreshLayout, loadData, adapter))
        // If no store is logged in, shopCode is sent as null.
        loadData._refreshData("shopCode" to UserInfoManager.store?.code)
    }

    private fun initView() {
        adapter = object : _BaseRecyclerAdapter<AuditHistoryEntity.Item>(R.layout.item_list_audit_history) {
            // Shown instead of rows when the loaded list is empty.
            override fun getEmptyLayoutResource()
                    = R.layout.layout_empty

            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: AuditHistoryEntity.Item) {
                holder.getView<TextView>(R.id.tv_date).text = item.createTime
                holder.getView<TextView>(R.id.tv_code).text = item.id
                holder.getView<TextView>(R.id.tv_status).text = item.statusName
                // A null status counts as "" and so takes the else branch.
                if ((item.status ?: "")== "2") {
                    holder.getView<TextView>(R.id.tv_status).isSelected = true
                    holder.getView<View>(R.id.layout_reject).visibility = View.VISIBLE
                    holder.getView<TextView>(R.id.tv_reject).text = item.message
                } else {
                    holder.getView<TextView>(R.id.tv_status).isSelected = false
                    holder.getView<View>(R.id.layout_reject).visibility = View.GONE
                }
                holder.getView<View>(R.id.tv_detail).setOnClickListener {
                    // Null or blank letters only show a toast, so PhotoViewActivity never gets an
                    // empty URL.
                    if (item.authorizedLetter.isNullOrBlank()) {
                        showToast("未找到委托收款函")
                        return@setOnClickListener
                    }
                    startActivity<PhotoViewActivity>(
                            "data" to arrayListOf(item.authorizedLetter)
                    )
                }
                holder.getView<View>(R.id.tv_copy).setOnClickListener {
                    // The toast is shown before the copy runs.
                    showToast("已复制到粘贴板")
                    _Systems.copy(this@AuditHistoryActivity, item.id)
                }
            }
        }

        recyclerView.adapter = adapter
    }
}
