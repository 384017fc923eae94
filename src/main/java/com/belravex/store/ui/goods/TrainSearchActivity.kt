/*
 * Searches type-2 messages by name and shows the matches in a refreshable list, using the same row
 * layout and article link as the category list. initView builds the adapter and sends the
 * keyboard's search action to the search button. initRequest then connects LoadData to the refresh
 * layout and the adapter. Only onClick calls _refreshData, so results are requested only when the
 * user submits a non-blank query.
 */
package com.belravex.store.ui.goods

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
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

class TrainSearchActivity : BaseActivity() {

    private lateinit var loadData: LoadData<MessageListEntity>
    private lateinit var adapter: _BaseRecyclerAdapter<MessageListEntity.Item>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_train)
        // The adapter built here is lateinit and is passed to SimpleListRequestListener in
        // initRequest, so this call must come first.
        initView()
        initRequest()
    }

    fun initRequest() {
        loadData = LoadData(Api.MessageList, this@TrainSearchActivity)
        loadData._setOnLoadingListener(SimpleListRequestListener(findSrl(R.id.smartRefreshLayout), loadData, adapter))
        // Stores type 2 as the request parameters but does not call _refreshData.
        loadData._setRequestParams("type" to "2")
    }

    private fun initView() {
        findTv(R.id.tv_search).setOnClickListener(this)
        // Returning false leaves the editor action unconsumed, so the keyboard's default handling
        // still runs after the simulated click.
        findEdt(R.id.edit_query).setOnEditorActionListener { tv, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                findTv(R.id.tv_search).performClick()
            }
            return@setOnEditorActionListener false
        }

        adapter = object : _BaseRecyclerAdapter<MessageListEntity.Item>(R.layout.item_list_train) {
            override fun bindViewHolder(viewHolder: _ViewHolder, position: Int, item: MessageListEntity.Item) {

                viewHolder.getView<TextView>(R.id.tv_title).text = item.name
                val imageView = viewHolder.getView<ImageView>(R.id.iv_image)
                // Placeholder, error and fallback all use ic_train_default, so an image that is
                // loading, failed or has a null URL looks the same.
                Glide.with(imageView).load(item.coverImageUrl.refererUrl()).apply(RequestOptions().error
                                (R.drawable.ic_train_default)
                        .placeholder(R.drawable.ic_train_default).fallback(R.drawable.ic_train_default))
                        .into(imageView)
                viewHolder.getView<TextView>(R.id.tv_title).onClick {
                    startActivity(WebArticleByIdActivity::class.java, Intent.EXTRA_TITLE to item.name,
                            "data" to item.id)
                }

            }

            override fun getEmptyLayoutResource(): Int = R.layout.layout_empty
        }

        findRv(R.id.recyclerView).adapter = adapter
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_search -> {
                val search = findEdt(R.id.edit_query).text.toString()
                // Blank input, such as three spaces, shows a toast and sends no request. The text
                // is never null here, so this check works like isBlank.
                if (search.isNullOrBlank()) {
                    showToast("请输入搜索内容")
                    return
                }
                // The query is sent exactly as typed, surrounding spaces included, under the key
                // name together with type 2.
                loadData._refreshData("type" to "2", "name" to search)
            }
        }
    }


}
