/*
 * Shows a searchable list of clients under a header of client totals. The view setup builds the
 * row adapter and the search handler. The request setup then starts two independent loads: one
 * fills the total and daily-increase labels, and the other feeds pages of client rows into the
 * adapter through a list listener bound to the pull-to-refresh layout. A search reloads the same
 * list request, with or without a query parameter.
 */
package com.belravex.store.ui.store

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseRecyclerAdapter
import com.belravex.store.entity.store.ClientCountEntity
import com.belravex.store.entity.store.ClientListEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.belravex.store.network.SimpleRequestListener
import com.belravex.store.utils.refererUrl
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.widget.view._RecyclerView

class ClientManagerActivity : BaseActivity(){
    private lateinit var adapter: _BaseRecyclerAdapter<ClientListEntity.Item>
    /**
     * Assigned in initRequest and reused by the search handler, so every search goes through the
     * same request and listener.
     */
    private lateinit var loadData: LoadData<ClientListEntity>
    private lateinit var infoData: LoadData<ClientCountEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_client_manager)
        // initView must run first because initRequest hands the lateinit adapter to the list
        // listener, and reading it earlier would throw.
        initView()
        initRequest()
    }


    private fun initRequest(){
        infoData = LoadData(Api.VUserCount,this)
        infoData._setOnLoadingListener(object : SimpleRequestListener<ClientCountEntity>(){
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<ClientCountEntity>) {
                // The two header labels are filled only from this count request, which may finish
                // before or after the list request.
                findViewById<TextView>(R.id.tv_count).text = result.data.userCount
                findViewById<TextView>(R.id.tv_append).text = result.data.userDayUpCount
            }
        })
        infoData._refreshData()

        loadData = LoadData(Api.VUserList, this)
        // One listener instance serves the first load and every later refresh, including reloads
        // started by a search.
        loadData._setOnLoadingListener(SimpleListRequestListener(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout),loadData,adapter))
        loadData._refreshData()
    }


    private fun initView(){
        adapter = object : BaseRecyclerAdapter<ClientListEntity.Item>(R.layout.item_list_client){
            override fun bindViewHolder(
                holder: _ViewHolder,
                position: Int,
                item: ClientListEntity.Item
            ) {
                holder.getView<ImageView>(R.id.iv_header).apply {
                    // The avatar is cropped to a circle, and the default header image shows while
                    // it loads and again if the load fails.
                    Glide.with(this)
                        .load(item.headUrl.refererUrl())
                        .apply(
                            RequestOptions.bitmapTransform(CircleCrop())
                            .error(R.drawable.ic_default_header)
                            .placeholder(R.drawable.ic_default_header)
                        )
                        .into(this)
                }
                holder.getView<TextView>(R.id.tv_name).text = item.userName
                holder.getView<TextView>(R.id.tv_phone).text = item.phone
                // Both branches are needed because holders are recycled, so a row hidden for a
                // blank phone would otherwise stay hidden when reused for a client with a phone.
                if (item.phone.isNullOrBlank()){
                    holder.getView<View>(R.id.layout_phone).visibility = View.GONE
                }else{
                    holder.getView<View>(R.id.layout_phone).visibility = View.VISIBLE
                }
            }
        }
        findViewById<_RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<EditText>(R.id.edit_query).setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    val text = findViewById<EditText>(R.id.edit_query).text.toString()
                    // A blank entry such as "   " reloads without a parameter, which restores the
                    // unfiltered list.
                    if (text.isNullOrBlank()){
                        loadData._refreshData()
                    }else {
                        loadData._refreshData("queryObj" to text)
                    }
                }
                // Returning false marks the action as not consumed, so the system's default editor
                // handling still runs.
                return false
            }
        })
    }
}
