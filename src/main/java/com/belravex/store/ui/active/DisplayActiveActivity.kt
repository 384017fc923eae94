/*
 * Lists display activities in a pull-to-refresh list, where each row shows its dates, status text,
 * image and a status icon. The list loads through the refresh layout: initRequest wires the
 * listener and then calls autoRefresh instead of requesting directly. A row's confirm button opens
 * the detail screen for a result, and an OK result with the matching request code refreshes the
 * list again. initView must run before initRequest, because the listener is built from the
 * adapter.
 */
package com.belravex.store.ui.active

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.belravex.store.Constant
import com.bumptech.glide.Glide
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.active.DisplayActiveEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.belravex.store.utils.refererUrl
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder

import kotlinx.android.synthetic.main.activity_display_active.*
import org.jetbrains.anko.startActivityForResult

class DisplayActiveActivity : BaseActivity() {

    private lateinit var adapter: _BaseRecyclerAdapter<DisplayActiveEntity.Item>
    private lateinit var loadData: LoadData<DisplayActiveEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_display_active)

        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.DisplayActive, this)
        // The adapter passed here must already exist, which is why onCreate calls initView first.
        loadData._setOnLoadingListener(SimpleListRequestListener<DisplayActiveEntity>(smartRefreshLayout, loadData, adapter))
        // The request parameters are set here with no values, before the first refresh.
        loadData._setRequestParams()
        // autoRefresh starts the refresh through SmartRefreshLayout, so the first load shows the
        // same pull indicator as a manual refresh.
        smartRefreshLayout.autoRefresh()
    }

    private fun initView() {
        adapter = object : _BaseRecyclerAdapter<DisplayActiveEntity.Item>(R.layout.item_list_active_display) {

            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: DisplayActiveEntity.Item) {
                holder.getView<TextView>(R.id.tv_name).text = item.activityName
                holder.getView<TextView>(R.id.tv_date).text = item.startTime + " - " + item.endTime
                // The status label comes from the server, while the icon below is chosen from the
                // status code.
                holder.getView<TextView>(R.id.tv_status).text = item.participateStatusName
                holder.getView<ImageView>(R.id.iv_image).run {
                    Glide.with(this).load(item.shareImage.refererUrl()).into(this)
                }

                // A missing status is shown as not started
                when (item.status ?: "") {
                    "", "not_start" -> holder.getView<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_display_status_1)
                    "ongoing" -> holder.getView<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_display_status_2)
                    "finished" -> holder.getView<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_display_status_3)
                }

                holder.getView<TextView>(R.id.tv_confirm).setOnClickListener {
                    // Request code 55 must match the check in onActivityResult. The detail screen
                    // reads the item id from Constant.EXTRA_STRING_ID.
                    startActivityForResult<DisplayActiveDetailActivity>(55, Constant.EXTRA_STRING_ID to item.id)
                }

            }

            // Safe calls are used because the shared empty layout is looked up by id and may lack
            // these views.
            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                holder.getView<TextView>(R.id.tv_message)?.text = "暂无陈列活动"
                holder.getView<ImageView>(R.id.iv_image)?.setImageResource(R.drawable.ic_empty_display)
            }

            // The adapter shows this layout when the list has no items, and onBindEmptyViewHolder
            // fills it in.
            override fun getEmptyLayoutResource() = R.layout.layout_empty
        }
        recyclerView.adapter = adapter

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or back-pressed detail screen returns without RESULT_OK, so the list is left
        // unchanged.
        if (resultCode == Activity.RESULT_OK){
            when(requestCode){
                // 55 is the request code the confirm button uses, so only a result from the detail
                // screen reloads the list.
                55 -> smartRefreshLayout.autoRefresh()
            }
        }
    }
}
