/*
 * Shows the source-tracing details for one order's goods. onCreate reads the order number and
 * starts a single TraceSource request. The response list is handed to initData, which builds the
 * list adapter. Each row shows the goods name, the customs code and an optional clearance number,
 * plus a nested list of declaration images. Tapping an image opens PhotoViewActivity on the full
 * image list of that row.
 */
package com.belravex.store.ui.order

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.belravex.store.Constant
import com.bumptech.glide.Glide
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.order.GoodsSourceEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.belravex.store.ui.common.PhotoViewActivity
import com.belravex.store.utils.refererUrl
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import org.jetbrains.anko.startActivity

class GoodsSourceActivity : BaseActivity() {

    private lateinit var loadData: LoadData<List<GoodsSourceEntity>>
    /**
     * Requires the id extra: the !! in onCreate throws at startup when it is missing.
     */
    private lateinit var orderSn: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_source)
        orderSn = intent?.getStringExtra(Constant.EXTRA_STRING_ID)!!

        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData<List<GoodsSourceEntity>>(Api.TraceSource, this)
        // LoadingHelper gets the content scroll view and this loader, and it calls back into
        // initData only when the load completes.
        loadData._setOnLoadingListener(object : LoadingHelper<List<GoodsSourceEntity>>(findViewById<NestedScrollView>(R.id.layout_context), loadData) {
                    override fun __onComplete(request: HttpRequest, result: IHttpResult<List<GoodsSourceEntity>>) {
                        initData(result.data)
                    }
                })
        loadData._refreshData("orderSn" to orderSn)
    }

    /**
     * Replaces the adapter on each call, so a repeated load rebuilds the whole list instead of
     * appending to it.
     */
    fun initData(data: List<GoodsSourceEntity>) {
        findViewById<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<GoodsSourceEntity>(R.layout.item_list_goods_source, data) {
            override fun bindViewHolder(viewHolder: _ViewHolder, position: Int, item: GoodsSourceEntity) {
                viewHolder.getView<TextView>(R.id.tv_name).setText(item.goodsName)
                viewHolder.getView<TextView>(R.id.tv_area).setText(item.customsCode)

                viewHolder.getView<TextView>(R.id.tv_code).setText(item.clearanceNo)
                // A null or blank clearance number hides the whole code row. The text is still set
                // first, so a recycled row never keeps stale text.
                if (item.clearanceNo.isNullOrBlank()) {
                    viewHolder.getView<View>(R.id.layout_code).visibility = View.GONE
                } else {
                    viewHolder.getView<View>(R.id.layout_code).visibility = View.VISIBLE
                }

                // Each row gets its own inner adapter over that item's declarationImages, rebuilt
                // every time the row is bound.
                viewHolder.getView<RecyclerView>(R.id.recyclerView).adapter =
                        object : _BaseRecyclerAdapter<String>(R.layout.item_list_image_v, item.declarationImages) {
                            override fun bindViewHolder(holder: _ViewHolder, i: Int, pic: String?) {
                                holder.getView<ImageView>(R.id.iv_image).run {
                                    Glide.with(this).load(refererUrl(pic)).into(this)
                                }

                                // Passes the whole image list and the tapped index i, so the
                                // viewer opens on the tapped picture and can page through the
                                // rest.
                                holder.getView<ImageView>(R.id.iv_image).setOnClickListener {
                                    this@GoodsSourceActivity.startActivity<PhotoViewActivity>(
                                            Constant.EXTRA_TYPE to true,
                                            "data" to item.declarationImages,
                                            Constant.EXTRA_INDEX to i)
                                }
                            }
                        }
            }
        }


    }

}
