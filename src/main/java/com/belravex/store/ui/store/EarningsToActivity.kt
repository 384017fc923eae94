/*
 * Shows a scrolling list of earnings records loaded from Api.EarningUnRecord. Each row shows date,
 * status, order number, a signed fee, an optional source line, an optional comment, and a button
 * that copies the order number. onCreate builds the adapter before the request, because
 * SimpleListRequestListener is built with the refresh layout, loadData and that adapter.
 */
package com.belravex.store.ui.store

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseRecyclerAdapter
import com.belravex.store.entity.order.EarningsToEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._Systems

class EarningsToActivity : BaseActivity() {

    private lateinit var adapter:_BaseRecyclerAdapter<EarningsToEntity.Item>

    private lateinit var loadData: LoadData<EarningsToEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_earnings_to)
        // initView must run first: initRequest reads the lateinit adapter, so the reverse order
        // would throw UninitializedPropertyAccessException.
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.EarningUnRecord,this)
        loadData._setOnLoadingListener(SimpleListRequestListener(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout),loadData,adapter))
        // The first load starts only after the listener is attached, so its result reaches the
        // listener.
        loadData._refreshData()
    }

    private fun initView() {
        adapter = object : BaseRecyclerAdapter<EarningsToEntity.Item>(layoutRes = R.layout.item_list_earnings_to){
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: EarningsToEntity.Item) {
                holder.get<TextView>(R.id.tv_date).text=item.createTime
                holder.get<TextView>(R.id.tv_status).text=item.orderStatusDesc
                holder.get<TextView>(R.id.tv_orderSn).text=item.orderSn
                // A fee that already holds a minus sign is shown as it is; any other value gets a
                // plus sign, so "12.50" is shown as "+12.50" and "-3.00" stays "-3.00".
                if(item.fee?.contains("-")==true){
                    holder.get<TextView>(R.id.tv_earnings).text=item.fee
                }else{
                    holder.get<TextView>(R.id.tv_earnings).text="+${item.fee}"
                }

                //会员类型为 2 时显示金额来源
                if(UserInfoManager.user?.shopMemberType=="2") {
                    // Both branches set visibility explicitly because view holders are reused.
                    // Without the GONE branch, a reused row could keep the source line from an
                    // earlier row.
                    holder.get<View>(R.id.layout_source).visibility = View.VISIBLE
                    holder.get<TextView>(R.id.tv_source).text = item.sourceTypeDesc
                }else{
                    holder.get<View>(R.id.layout_source).visibility=View.GONE
                }
                // A null, empty or whitespace-only comment hides the whole comment block.
                if(item.comment.isNullOrBlank()){
                    holder.get<View>(R.id.layout_comment).visibility=View.GONE
                }else{
                    holder.get<View>(R.id.layout_comment).visibility=View.VISIBLE
                    holder.get<TextView>(R.id.tv_note).text=item.comment
                }
                // The listener is set again on every bind, so it captures the item bound now. Copy
                // then always uses this row's orderSn, not the orderSn of an earlier row that used
                // the same holder.
                holder.get<View>(R.id.tv_copy).setOnClickListener {
                    _Systems.copy(it.context,item.orderSn)
                    showToast("复制成功")
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter=adapter
    }
}
