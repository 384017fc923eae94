/*
 * Shows the user's notification list with unread markers, a per-row delete and a title-bar action,
 * and opens each message in MessageDetailActivity. Three LoadData requests share this screen:
 * loadData fills the adapter through SimpleListRequestListener, readData reloads that list when it
 * completes, and deleteData removes a row once its call returns. The adapter must exist before the
 * requests are built. A RESULT_OK coming back from the detail screen reloads the list.
 */
package com.belravex.store.ui.more

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.belravex.store.Constant
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseRecyclerAdapter
import com.belravex.store.entity.user.NotifyListEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.utils.DialogUtils
import com.belravex.store.utils.refreshDataForExtra
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

import kotlinx.android.synthetic.main.activity_message.*

import org.jetbrains.anko.startActivityForResult

class MessageActivity : BaseActivity() {

    private lateinit var readData: LoadData<Void>
    lateinit var deleteData: LoadData<Void>
    lateinit var loadData: LoadData<NotifyListEntity>
    lateinit var adapter: _BaseRecyclerAdapter<NotifyListEntity.Item>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message)
        // initView must run before initRequest, because the list listener takes adapter, which is
        // lateinit and would throw if read before initView assigns it.
        initView()
        initRequest()
    }

    private fun initRequest() {
        readData = LoadData(Api.MessageRead, this)
        readData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                // Re-fetches the whole list after the read request completes, so every row's dot
                // follows the isRead values the server now returns.
                loadData._reLoadData(true)
            }
        })

        deleteData = LoadData(Api.NotifyDelete, this)
        deleteData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
            }
        })

        loadData = LoadData(Api.NotifyList, this)
        loadData._setOnLoadingListener(SimpleListRequestListener(smartRefreshLayout, loadData, adapter))
        // The initial fetch sends showType=LIST as a request parameter.
        loadData._refreshData("showType" to "LIST")
    }

    private fun initView() {
        tv_titleBar_right.setOnClickListener(this)

        adapter = object : BaseRecyclerAdapter<NotifyListEntity.Item>(R.layout.item_list_message) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: NotifyListEntity.Item) {
                (holder.getView(R.id.tv_title) as TextView).text = item.noticeTitle
                (holder.getView(R.id.tv_date) as TextView).text = item.pushTime
                (holder.getView(R.id.tv_message) as TextView).text = item.noticeContent
                (holder.getView(R.id.iv_circle) as ImageView).visibility = if (item.isRead) View.GONE else View.VISIBLE
                // Deleting asks for confirmation first, and the row is removed from the adapter in
                // the callback passed to refreshDataForExtra for this pushId, not in deleteData's
                // own listener.
                holder.getView<View>(R.id.iv_del).setOnClickListener {
                    DialogUtils.showConfirmDialog(this@MessageActivity, "确认删除该消息吗?") {
                        deleteData.refreshDataForExtra("pushId" to item.pushId) {
                            adapter._removeItemToUpdate(item)
                        }
                    }
                }
                // Marks the item read and hides its dot locally before opening the detail. The row
                // therefore looks read even if the detail screen returns without RESULT_OK and no
                // reload happens.
                holder.rootView.setOnClickListener {
                    item.isRead = true
                    (holder.getView(R.id.iv_circle) as ImageView).visibility = View.GONE
                    // The request code 22 is never checked in onActivityResult.
                    startActivityForResult<MessageDetailActivity>(22, Constant.EXTRA_STRING_ID to item.pushId)
                }
            }
        }
        recyclerView.adapter = adapter
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_titleBar_right -> readData._refreshData()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any RESULT_OK triggers a full list reload, such as the one the detail screen sets after
        // a delete. Other results leave the list unchanged.
        if (resultCode == RESULT_OK) {
            loadData._reLoadData(true)
        }
    }
}
