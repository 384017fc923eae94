/*
 * Shows member statistics: today's counts from one request, and a date-ranged history summary with
 * a list of sold goods from a second request. onCreate inflates the layout, then initView wires
 * the click listeners and builds the goods adapter, and only then does initRequest create both
 * loaders and fire them. That order matters because initData writes into the adapter when the
 * history response arrives. The filter dialogs store startTime and endTime and re-run the history
 * request, and each tapped count opens MemberListActivity with extras that say which count it was.
 */
package com.belravex.store.ui.store

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belravex.store.Constant
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.member.MemberHistoryEntity
import com.belravex.store.entity.member.MemberTodayEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.utils.DialogUtils
import com.belravex.store.utils.refererUrl
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.widget.view._TextView
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class MemberManagerActivity : BaseActivity() {


    /**
     * Loader for today's figures; it is fetched once in initRequest and never refreshed again from
     * this screen.
     */
    private lateinit var loadData: LoadData<MemberTodayEntity>
    /**
     * Loader for the history summary; it is re-fetched through refreshData each time a new date
     * range is picked.
     */
    private lateinit var historyData: LoadData<MemberHistoryEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member_manager)

        // initView must come first, since initRequest's history callback reaches initData, which
        // uses the lateinit adapter created in initView.
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.MemberTodayData, this)
        // The listener is built with this activity, presumably so it can tie progress handling to
        // the screen; only the completion callback is overridden here.
        loadData._setOnLoadingListener(object : SimpleProgressRequestListener<MemberTodayEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<MemberTodayEntity>) {
                // When the response carries no data, the three today views keep their layout text.
                result.data?.let { today ->
                    findViewById<TextView>(R.id.tv_append).setText(today.increaseNum)
                    findViewById<TextView>(R.id.tv_request).setText(today.visitNum)
                    findViewById<TextView>(R.id.tv_order).setText(today.orderUserNum)
                }
            }
        })
        // Sent without parameters, so today's counts are not affected by the date filter.
        loadData._refreshData()

        historyData = LoadData(Api.MemberHistoryData, this)
        historyData._setOnLoadingListener(object : SimpleProgressRequestListener<MemberHistoryEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<MemberHistoryEntity>) {
                // The history callback hands the response straight to initData, which fills the
                // summary and the goods list.
                initData(result.data)
            }
        })
        // The first history fetch goes out with startTime and endTime both still null.
        refreshData()
    }

    /**
     * Writes the four history totals into their views, then swaps the whole goods list in the
     * adapter for the new response's list.
     */
    internal fun initData(history: MemberHistoryEntity) {
        findViewById<TextView>(R.id.tv_all).setText(history.totalUserNum)
        findViewById<TextView>(R.id.tv_orderUser).setText(history.orderUserNum)
        findViewById<TextView>(R.id.tv_unOrderUser).setText(history.notOrderUserNum)
        findViewById<TextView>(R.id.tv_price).setText(history.perOrderPrice)
        adapter._setItemToUpdate(history.saleGoodsList)
    }

    /**
     * Created in initView and filled by initData; any access before initView runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<MemberHistoryEntity.SaleGoods>

    private fun initView() {
        // Every clickable view is given the activity as its listener, and onClick tells them apart
        // by view id.
        findViewById<_TextView>(R.id.tv_goAll).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_filter).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_append).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_request).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_order).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_all).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_unOrderUser).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_orderUser).setOnClickListener(this)

        adapter = object : _BaseRecyclerAdapter<MemberHistoryEntity.SaleGoods>(R.layout.item_list_member_goods) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: MemberHistoryEntity.SaleGoods) {

                val image = holder.getView<ImageView>(R.id.iv_image)
                val path = item.goodsImg
                // The branch follows the image view's scaleType from the layout. CENTER_CROP views
                // get a center crop before the 8dp rounded corners, and other views get only the
                // rounding. Both branches show the same gray rounded drawable while loading, on
                // error, and when the path is null.
                if (image.scaleType == ImageView.ScaleType.CENTER_CROP) {
                    Glide.with(image).load(refererUrl(path)).apply(RequestOptions
                            .bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(image.context.dip(8))))
                            .error(R.drawable.round_gray_8_bg)
                            .placeholder(R.drawable.round_gray_8_bg)
                            .fallback(R.drawable.round_gray_8_bg))
                            .into(image)
                } else {
                    Glide.with(image).load(refererUrl(path)).apply(RequestOptions
                            .bitmapTransform(RoundedCorners(image.context.dip(8)))
                            .error(R.drawable.round_gray_8_bg)
                            .placeholder(R.drawable.round_gray_8_bg)
                            .fallback(R.drawable.round_gray_8_bg))
                            .into(image)
                }
                holder.getView<TextView>(R.id.tv_name).setText(item.goodsName)
                holder.getView<TextView>(R.id.tv_count).setText(item.buyerNum)

                // Opens the member list for this goods item, passing its sale code under
                // Constant.EXTRA_CODE and its name under "data".
                holder.rootView.setOnClickListener {
                    startActivity<MemberListActivity>(Constant.EXTRA_CODE to item.goodsCodeSale,
                            "data" to item.goodsName)
                }

            }

            // Layout the adapter shows when saleGoodsList is empty.
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty_text
            }

        }
        findViewById<RecyclerView>(R.id.recyclerView).setAdapter(adapter)
    }

    /**
     * Both stay null until the user finishes both date pickers, and the null values are sent as
     * they are in requests and extras.
     */
    var startTime: String? = null
    var endTime: String? = null

    internal fun refreshData() {
        // Sends the current range as timeStart and timeEnd, and the result arrives in the history
        // listener set in initRequest.
        historyData._refreshData("timeStart" to startTime, "timeEnd" to endTime)
    }

    /**
     * Dispatches on view id. tv_goAll opens the member list with no extras, and tv_filter opens
     * the two chained date pickers.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_goAll -> {
                startActivity<MemberListActivity>()
            }
            R.id.tv_filter -> {
                // pick the start date first, then the end date
                DialogUtils.selectDate(this, null, null) { start ->
                    DialogUtils.selectDate(this, start, null) { end ->
                        startTime = start
                        // The fields change only inside the second callback, so a range is stored
                        // only once both dates have been picked.
                        endTime = end
                        // The label shows the range as "start ~ end" before the history request is
                        // re-sent for it.
                        findViewById<TextView>(R.id.tv_filter).setText("$startTime ~ $endTime")
                        refreshData()
                    }
                }

            }
            // The total, ordered and not-ordered buttons pass 0, 1 and 2 under Constant.EXTRA_INDEX with the
            // current range, so the list matches the history counts on screen.
            R.id.tv_all -> {
                startActivity<MemberListActivity>(Constant.EXTRA_INDEX to 0, "startTime" to startTime, "endTime" to endTime)
            }
            R.id.tv_unOrderUser -> {
                startActivity<MemberListActivity>(Constant.EXTRA_INDEX to 2, "startTime" to startTime, "endTime" to endTime)
            }
            R.id.tv_orderUser -> {
                startActivity<MemberListActivity>(Constant.EXTRA_INDEX to 1, "startTime" to startTime, "endTime" to endTime)
            }
            // The today buttons pass "1", "2" and "3" under Constant.EXTRA_MODE with no dates, like the
            // parameterless today request.
            R.id.tv_append -> {
                startActivity<MemberListActivity>(Constant.EXTRA_MODE to "1")
            }
            R.id.tv_request -> {
                startActivity<MemberListActivity>(Constant.EXTRA_MODE to "2")
            }
            R.id.tv_order -> {
                startActivity<MemberListActivity>(Constant.EXTRA_MODE to "3")
            }
        }
    }
}
