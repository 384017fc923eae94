/*
 * Shows the brand list from the BrandList API as a grid. initView builds the adapter first because
 * initRequest passes it to SimpleListRequestListener along with the refresh layout and the loader.
 * Each cell loads its cover through Glide, using refererUrl applied to coverImage. Tapping a cell
 * opens BrandDetailActivity with the item's goodsBrandCode under Constant.EXTRA_STRING_ID.
 */
package com.belravex.store.ui.goods

import android.os.Bundle
import android.widget.ImageView
import com.belravex.store.Constant
import com.bumptech.glide.Glide
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.goods.BrandListEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.belravex.store.utils.refererUrl
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.widget.view._RecyclerView
import org.jetbrains.anko.internals.AnkoInternals

@Deprecated("没有此页面")
class BrandActivity : BaseActivity() {
    private lateinit var adapter: _BaseRecyclerAdapter<BrandListEntity.Item>
    private lateinit var loadData: LoadData<BrandListEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_brand)
        initView()
        initRequest()
    }

    private fun initView() {
        adapter = object : _BaseRecyclerAdapter<BrandListEntity.Item>(R.layout.item_grid_brand) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: BrandListEntity.Item) {
                // Glide is bound to the ImageView, so the request follows that view's lifecycle.
                Glide.with(holder.getView<ImageView>(R.id.iv_image)).load(refererUrl(item.coverImage)).into(holder.getView<ImageView>(R.id.iv_image))
                // The click listener is set again on every bind, so a recycled cell always opens
                // the brand it currently shows.
                holder.rootView.setOnClickListener {
                    AnkoInternals.internalStartActivity(this@BrandActivity, BrandDetailActivity::class.java, arrayOf(Constant.EXTRA_STRING_ID to item.goodsBrandCode))
                }
            }
        }
        findViewById<_RecyclerView>(R.id.recyclerView).let {
            it.adapter = adapter
        }
    }

    private fun initRequest() {
        loadData = LoadData(Api.BrandList, this)
        loadData._setOnLoadingListener(SimpleListRequestListener<BrandListEntity>(
                findViewById(R.id.smartRefreshLayout),
                loadData,
                adapter
        ))
        // Starts the first load with no request parameters.
        loadData._refreshData()
    }
}
