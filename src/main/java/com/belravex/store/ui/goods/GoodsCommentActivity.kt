/*
 * Lists the comments on one product: the goods code from the launching intent is sent as
 * goodsCodeSale in a LoadData request, and SimpleListRequestListener passes the results to the
 * adapter and the refresh layout. Each row shows a circle-cropped avatar, the commenter's name
 * after _Strings.hideMiddleText, the comment text and, when pictures exist, the first picture with
 * a count. Tapping that picture opens PhotoViewActivity with every picture URL.
 * getEmptyLayoutResource gives the base adapter layout_empty as its empty view.
 */
package com.belravex.store.ui.goods

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.belravex.store.Constant
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseRecyclerAdapter
import com.belravex.store.entity.goods.GoodsCommentEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.belravex.store.ui.common.PhotoViewActivity
import com.belravex.store.utils.refererUrl
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._Strings
import com.zhusx.core.widget.view._RecyclerView

import org.jetbrains.anko.startActivity

/**
 * @desc 商品评论列表页面
 */
class GoodsCommentActivity : BaseActivity() {
    private lateinit var adapter: _BaseRecyclerAdapter<GoodsCommentEntity.Item>
    private lateinit var loadData: LoadData<GoodsCommentEntity>
    private lateinit var goodsCode: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_comment)
        // Callers must pass the goods code as Constant.EXTRA_STRING_ID. If it is missing, this throws before any
        // view is set up.
        goodsCode = intent.getStringExtra(Constant.EXTRA_STRING_ID)!!
        // initView must come before initRequest, because the listener is built with the lateinit
        // adapter that initView assigns.
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.GoodsComment, this)
        loadData._setOnLoadingListener(SimpleListRequestListener(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), loadData, adapter))
        loadData._refreshData("goodsCodeSale" to goodsCode)
    }

    private fun initView() {
        adapter = object : BaseRecyclerAdapter<GoodsCommentEntity.Item>(R.layout.item_list_goods_comment) {
            override fun bindViewHolder(viewHolder: _ViewHolder, position: Int, item: GoodsCommentEntity.Item) {
                viewHolder.getView<ImageView>(R.id.iv_header).apply {
                    // The same default header is used as both placeholder and error image, so a
                    // row shows it while the avatar loads and keeps it if the load fails. The URL
                    // passes through refererUrl first.
                    Glide.with(this).load(item.commentHeadImg.refererUrl()).apply(
                        RequestOptions.bitmapTransform(
                            CircleCrop()
                        ).error(R.drawable.ic_default_header).placeholder(R.drawable.ic_default_header)
                    ).into(this)
                }
                viewHolder.getView<TextView>(R.id.tv_name).apply { text = _Strings.hideMiddleText(item.commentName, 1, 1) }
                viewHolder.getView<TextView>(R.id.tv_message).apply { text = item.content }
                // Rows are recycled, so both branches set the visibility explicitly. Otherwise a
                // row without pictures could keep the image area of an earlier row. isNullOrEmpty
                // treats a null list and an empty list the same way.
                if (item.goodsCommentPictureVOList.isNullOrEmpty()) viewHolder.getView<View>(R.id.layout_image).visibility = View.GONE
                else {
                    viewHolder.getView<View>(R.id.layout_image).visibility = View.VISIBLE
                    viewHolder.getView<ImageView>(R.id.iv_image).apply {
                        // Only the first picture is shown in the row. first() cannot fail here,
                        // because this branch runs only when the list is non-empty.
                        Glide.with(this).load((item.goodsCommentPictureVOList.first().url).refererUrl())
                            .into(this)
                    }
                    // For example, a comment with 3 pictures shows "3张".
                    viewHolder.getView<TextView>(R.id.tv_count).apply { text = "${item.goodsCommentPictureVOList.size}张" }
                    viewHolder.getView<ImageView>(R.id.iv_image).setOnClickListener {
                        // The photo viewer gets the URLs of all pictures, in list order, under the
                        // key "data", not only the one shown.
                        startActivity<PhotoViewActivity>("data" to item.goodsCommentPictureVOList.map { it.url })
                    }
                }
            }

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }
        }
        findViewById<_RecyclerView>(R.id.recyclerView).adapter = adapter
    }
}
