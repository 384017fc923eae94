/*
 * Shows a refreshable list of type-2 messages for the category code passed in the launching
 * intent, with the intent's EXTRA_TITLE as the screen title. onCreate reads the extras and builds
 * the adapter in initView. initRequest then connects LoadData to the refresh layout and that
 * adapter, and starts the first load with _refreshData. Tapping a row's title opens
 * WebArticleByIdActivity for that item.
 */
package com.belravex.store.ui.goods

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.belravex.store.Constant
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.user.MessageListEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.belravex.store.ui.common.WebArticleByIdActivity
import com.belravex.store.utils.*
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder

class TrainMoreActivity : BaseActivity() {

    private lateinit var loadData: LoadData<MessageListEntity>
    private lateinit var adapter: _BaseRecyclerAdapter<MessageListEntity.Item>
    /**
     * Set in onCreate before initRequest reads it.
     */
    private lateinit var code: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_train_more)
        // Launching without Constant.EXTRA_STRING_ID throws here because of `!!`. The value is later sent as
        // categoryCode.
        code = intent.getStringExtra(Constant.EXTRA_STRING_ID)!!
        findTv(R.id.tv_titleBar_title).text = intent.getStringExtra(Intent.EXTRA_TITLE)
        // initView must run before initRequest because adapter is lateinit, and handing it to
        // SimpleListRequestListener before it is assigned would throw.
        initView()
        initRequest()
    }

    fun initRequest() {
        loadData = LoadData(Api.MessageList, this@TrainMoreActivity)
        loadData._setOnLoadingListener(SimpleListRequestListener(findSrl(R.id.smartRefreshLayout), loadData, adapter))
        // The request sends type 2 and the category code, so code "A1" gives type=2 and
        // categoryCode=A1.
        loadData._refreshData("type" to "2", "categoryCode" to code)
    }

    private fun initView() {
        adapter = object : _BaseRecyclerAdapter<MessageListEntity.Item>(R.layout.item_list_train) {
            override fun bindViewHolder(viewHolder: _ViewHolder, position: Int, item: MessageListEntity.Item) {

                viewHolder.getView<TextView>(R.id.tv_title).text = item.name
                val imageView = viewHolder.getView<ImageView>(R.id.iv_image)
                // Glide shows ic_train_default while the image loads, when the load fails and when
                // the URL is null.
                Glide.with(imageView).load(item.coverImageUrl.refererUrl()).apply(RequestOptions().error
                                (R.drawable.ic_train_default)
                        .placeholder(R.drawable.ic_train_default).fallback(R.drawable.ic_train_default))
                        .into(imageView)
                // Only the title view is clickable. The article screen receives the item name as
                // its title and the item id under the key "data".
                viewHolder.getView<TextView>(R.id.tv_title).onClick {
                    startActivity(WebArticleByIdActivity::class.java, Intent.EXTRA_TITLE to item.name,
                            "data" to item.id)
                }

            }

            override fun getEmptyLayoutResource(): Int = R.layout.layout_empty
        }

        findRv(R.id.recyclerView).adapter = adapter
    }


}
