/*
 * Shows one discount activity by id: the activity record is requested as soon as the screen opens,
 * and its response fills the header and decides whether a goods list is loaded too. The goods
 * request is never sent from setup; it is sent only from initData, once the detail response has
 * arrived. A tab listener switches between two content panes, and the goods list is drawn by an
 * inline adapter that shows prices, tax and earnings. initView must run before initRequest,
 * because the goods listener is built from the adapter.
 */
package com.belravex.store.ui.active

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.belravex.store.Constant
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.active.DetailGoodsEntity
import com.belravex.store.entity.active.DiscountDetailEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.belravex.store.network.SimpleListRequestListener
import com.belravex.store.utils.refererUrl
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

import kotlinx.android.synthetic.main.activity_discount_detail.*

@Deprecated(message = "没有此页面")
class DiscountDetailActivity : BaseActivity() {

    // Created in initRequest but refreshed only from initData, so goods are fetched only after the
    // activity detail has loaded.
    private lateinit var goodsData: LoadData<DetailGoodsEntity>
    private lateinit var adapter: _BaseRecyclerAdapter<DetailGoodsEntity.Item>
    private lateinit var loadData: LoadData<DiscountDetailEntity>
    // The same id is sent under two keys: "id" for the detail request and "discountActivityId" for
    // the goods request.
    private lateinit var id: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_discount_detail)

        // Callers must put the activity id under Constant.EXTRA_STRING_ID. If the extra is absent, the !! throws
        // before any view is set up.
        id = intent.getStringExtra(Constant.EXTRA_STRING_ID)!!

        // Order matters: initRequest passes the lateinit adapter to SimpleListRequestListener, so
        // calling it first would throw an UninitializedPropertyAccessException.
        initView()
        initRequest()
    }

    private fun initView() {

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Only the tab at position 1 shows layout_2. Position 0, any other position or a
                // null tab falls to the else branch and shows layout_1.
                if (tab?.position == 1) {
                    layout_1.visibility = View.GONE
                    layout_2.visibility = View.VISIBLE
                } else {
                    layout_1.visibility = View.VISIBLE
                    layout_2.visibility = View.GONE

                }
            }
        })
        adapter = object : _BaseRecyclerAdapter<DetailGoodsEntity.Item>(R.layout.item_list_goods_select) {

            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: DetailGoodsEntity.Item) {

                // The shared goods row layout has a check icon, and this list hides it.
                holder.getView<View>(R.id.iv_check).visibility = View.GONE
                holder.getView<ImageView>(R.id.iv_image).run {
                    Glide.with(this).load(item.goodsSalePictureUrl.refererUrl()).into(this)
                }
                holder.getView<TextView>(R.id.tv_name).text = item.goodsNameSale
                holder.getView<TextView>(R.id.tv_price).text = "¥${item.salePrice}"
                holder.getView<TextView>(R.id.tv_tax).text = "¥${item.taxes}"
                holder.getView<TextView>(R.id.tv_earnings).text = "¥${item.profit}"

                // A null trade type becomes "", which reaches the else branch and shows the tax
                // row. INVISIBLE rather than GONE keeps the row's space for types "0" and "3".
                when (item.tradeType ?: "") {
                    "0", "3" -> {
                        holder.getView<View>(R.id.layout_tax).visibility = View.INVISIBLE
                    }
                    else -> holder.getView<View>(R.id.layout_tax).visibility = View.VISIBLE

                }
            }

            override fun getEmptyLayoutResource() = R.layout.layout_empty
        }
        recyclerView.adapter = adapter
    }

    private fun initRequest() {
        loadData = LoadData(Api.DiscountDetail, this)
        // The helper is bound to layout_context and loadData; on completion it hands the parsed
        // entity to initData.
        loadData._setOnLoadingListener(object : LoadingHelper<DiscountDetailEntity>(layout_context, loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<DiscountDetailEntity>) {
                initData(result.data)
            }
        })
        // The detail request starts right away, with the id read in onCreate.
        loadData._refreshData("id" to id)

        goodsData = LoadData(Api.DiscountDetailGoods, this)
        // This only wires the list listener to the refresh layout and adapter; it sends no
        // request.
        goodsData._setOnLoadingListener(SimpleListRequestListener(smartRefreshLayout, goodsData, adapter))
    }

    internal fun initData(data: DiscountDetailEntity) {
        tv_name.text = data.activityName
        tv_desc.text = data.activityRuleDesc
        // For example, start "A" and end "B" are shown as "A" on the first line and "-B" on the
        // second.
        tv_date.text = data.startTime + "\n-" + data.endTime

        // Only the exact string "GOODS" loads the goods list. Any other value, null included,
        // shows the all-goods layout and never sends the goods request.
        if (data.suitableType == "GOODS") {
            smartRefreshLayout.visibility = View.VISIBLE
            layout_allGoods.visibility = View.GONE
            goodsData._refreshData("discountActivityId" to id)
        } else {
            smartRefreshLayout.visibility = View.GONE
            layout_allGoods.visibility = View.VISIBLE
        }
    }
}
