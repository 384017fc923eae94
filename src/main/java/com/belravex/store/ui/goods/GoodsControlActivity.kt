/*
 * Loads Api.ControlGoods with no parameters into a list whose rows show only each item's cover
 * image. Tapping a row opens GoodsControlDetailActivity for that item. initView creates the
 * adapter before initRequest builds SimpleListRequestListener with it, and that listener links the
 * LoadData results to the adapter and the refresh layout.
 */
package com.belravex.store.ui.goods

import android.os.Bundle
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.belravex.store.Constant
import com.bumptech.glide.Glide
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseRecyclerAdapter
import com.belravex.store.entity.goods.ControlGoodsEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.belravex.store.utils.refererUrl
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder

import org.jetbrains.anko.startActivity

/**
 * @desc 控销商品页面
 */
@Deprecated(message = "没有此页面")
class GoodsControlActivity : BaseActivity() {
    private lateinit var adapter: _BaseRecyclerAdapter<ControlGoodsEntity.Item>
    private lateinit var loadData: LoadData<ControlGoodsEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_control)
        initView()
        initRequest()
    }

    private fun initView() {
        adapter = object : BaseRecyclerAdapter<ControlGoodsEntity.Item>(R.layout.item_list_goods_control) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: ControlGoodsEntity.Item) {
                holder.getView<ImageView>(R.id.iv_image).apply {
                    // The cover URL passes through refererUrl before Glide loads it into the row's
                    // image.
                    Glide.with(this).load(item.coverImage.refererUrl()).into(this)
                }
                // The listener is set again on every bind, so a recycled row opens the item it
                // currently shows.
                holder.rootView.setOnClickListener {
                    // The detail page receives the item code under Constant.EXTRA_STRING_ID.
                    startActivity<GoodsControlDetailActivity>(Constant.EXTRA_STRING_ID to item.code)
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    private fun initRequest() {
        loadData = LoadData(Api.ControlGoods, this)
        loadData._setOnLoadingListener(SimpleListRequestListener(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), loadData, adapter))
        // Unlike the other lists here, this request sends no parameters, so the result is not
        // narrowed to any code.
        loadData._refreshData()
    }
}
