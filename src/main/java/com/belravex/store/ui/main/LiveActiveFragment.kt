/*
 * Shows one of two live-room lists in a two-column staggered grid, chosen once from type when the
 * view is created. Both branches build an adapter that loads each item's feed image with rounded
 * corners and shows its name and introduction. Each then creates a LoadData bound to its own Api
 * endpoint, attaches a SimpleListRequestListener that ties the refresh layout, LoadData and
 * adapter together, and requests the first page. Opening a room's details uses request code 55,
 * and a RESULT_OK reply for that code makes the refresh layout auto-refresh. type must be set
 * before onViewCreated runs, since it is read only there.
 */
package com.belravex.store.ui.main

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.belravex.store.Constant
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.belravex.store.R
import com.belravex.store.base.BaseFragment
import com.belravex.store.entity.active.LiveListEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.belravex.store.ui.active.LiveDetailActivity
import com.belravex.store.utils.refererUrl
import com.belravex.store.widget.dialog.LiveShareDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import org.jetbrains.anko.dip
import org.jetbrains.anko.support.v4.startActivityForResult

class LiveActiveFragment : BaseFragment() {

    /** 0: live list, otherwise: applied live list with share action */
    var type = 0

    /**
     * Assigned in initLiveList or initApplyList and used only inside them, each time pointing at
     * that branch's endpoint.
     */
    private lateinit var loadData: LoadData<LiveListEntity>
    /**
     * The same adapter object is given to the RecyclerView and to SimpleListRequestListener.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<LiveListEntity.Item>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Any type other than 0, not just 1, selects the applied list.
        if (type == 0) initLiveList() else initApplyList()
    }

    private fun initLiveList() {
        adapter = object : _BaseRecyclerAdapter<LiveListEntity.Item>(
            R.layout.item_list_live
        ) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: LiveListEntity.Item) {
                holder.getView<ImageView>(R.id.iv_image).apply {
                    // The branch follows the ImageView's scale type from the item layout. With
                    // CENTER_CROP the bitmap is cropped before the corners are rounded, so the
                    // rounding lands on the visible edges; otherwise only the corners are rounded.
                    // The same gray rounded drawable covers loading, failure and a null image
                    // source.
                    if (scaleType == ImageView.ScaleType.CENTER_CROP) {
                        // context.dip(8) turns 8dp into pixels, for example 16px at density 2.0.
                        Glide.with(this).load(refererUrl(item.feedsImg))
                            .apply(
                                RequestOptions.bitmapTransform(
                                    MultiTransformation<Bitmap>(CenterCrop(), RoundedCorners(context.dip(8)))
                                )
                                    .error(R.drawable.round_gray_8_bg)
                                    .placeholder(R.drawable.round_gray_8_bg)
                                    .fallback(R.drawable.round_gray_8_bg)
                            )
                            .into(this)
                    } else {
                        Glide.with(this).load(refererUrl(item.feedsImg))
                            .apply(
                                RequestOptions.bitmapTransform(RoundedCorners(context.dip(8)))
                                    .error(R.drawable.round_gray_8_bg)
                                    .placeholder(R.drawable.round_gray_8_bg)
                                    .fallback(R.drawable.round_gray_8_bg)
                            )
                            .into(this)
                    }
                }
                holder.getView<TextView>(R.id.tv_title).text = item.name
                holder.getView<TextView>(R.id.tv_desc).text = item.introduce
                holder.getView<View>(R.id.tv_detail).setOnClickListener {
                    // 55 is the request code that onActivityResult matches to refresh the list
                    // once the detail screen closes with RESULT_OK; roomCode is passed under
                    // Constant.EXTRA_STRING_ID.
                    startActivityForResult<LiveDetailActivity>(55, Constant.EXTRA_STRING_ID to item.roomCode)
                }
            }

            // Layout the adapter shows when it holds no items.
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }
        }
        // Two columns scrolling vertically; the staggered layout packs tiles of different heights
        // without row gaps.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Uses the LiveList endpoint, with the fragment passed as the second argument.
        loadData = LoadData(Api.LiveList, this)
        // The listener is attached before _refreshData, so the first response already has the
        // refresh layout and adapter to report to.
        loadData._setOnLoadingListener(
            SimpleListRequestListener(
                requireView().findViewById(R.id.smartRefreshLayout),
                loadData,
                adapter
            )
        )
        loadData._refreshData()
    }

    private fun initApplyList() {

        // Created before the adapter, whose share click handler reads it; the live list branch
        // never creates or reads it.
        shareDialog = LiveShareDialog(requireActivity())

        adapter = object : _BaseRecyclerAdapter<LiveListEntity.Item>(
            R.layout.item_list_live_share
        ) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: LiveListEntity.Item) {
                holder.getView<ImageView>(R.id.iv_image).apply {
                    // Same image logic as the live list item, including the scale-type branch.
                    if (scaleType == ImageView.ScaleType.CENTER_CROP) {
                        Glide.with(this).load(refererUrl(item.feedsImg))
                            .apply(
                                RequestOptions.bitmapTransform(
                                    MultiTransformation<Bitmap>(CenterCrop(), RoundedCorners(context.dip(8)))
                                )
                                    .error(R.drawable.round_gray_8_bg)
                                    .placeholder(R.drawable.round_gray_8_bg)
                                    .fallback(R.drawable.round_gray_8_bg)
                            )
                            .into(this)
                    } else {
                        Glide.with(this).load(refererUrl(item.feedsImg))
                            .apply(
                                RequestOptions.bitmapTransform(RoundedCorners(context.dip(8)))
                                    .error(R.drawable.round_gray_8_bg)
                                    .placeholder(R.drawable.round_gray_8_bg)
                                    .fallback(R.drawable.round_gray_8_bg)
                            )
                            .into(this)
                    }
                }
                holder.getView<TextView>(R.id.tv_title).text = item.name
                holder.getView<TextView>(R.id.tv_desc).text = item.introduce

                // In this layout tv_detail is the share action, while a tap anywhere else on the
                // row opens details.
                holder.getView<View>(R.id.tv_detail).setOnClickListener {
                    // sharing is only allowed once the store has passed verification
                    if (UserInfoManager.vStore?.shopVO?.verifyStatus != "10") {
                        // The status comes from UserInfoManager.vStore; a null store, shop or
                        // status also fails the comparison and ends up here.
                        showToast("抱歉，您的门店正在审核中，该功能暂不可用，如有问题，请联系客服处理")
                        return@setOnClickListener
                    }
                    // Passes the room code and true to the single dialog instance, which is reused
                    // for every row.
                    shareDialog.setData(item.roomCode, true)
                }
                // A tap on the row itself opens details with the same request code 55 as the live
                // list.
                holder.rootView.setOnClickListener {
                    startActivityForResult<LiveDetailActivity>(55, Constant.EXTRA_STRING_ID to item.roomCode)
                }
            }

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Uses the LiveApplyList endpoint; the rest of the wiring matches initLiveList.
        loadData = LoadData(Api.LiveApplyList, this)
        loadData._setOnLoadingListener(
            SimpleListRequestListener(
                requireView().findViewById(R.id.smartRefreshLayout),
                loadData,
                adapter
            )
        )
        loadData._refreshData()

    }

    /**
     * Set in initApplyList only. Stays uninitialized when `type` is 0.
     */
    private lateinit var shareDialog: LiveShareDialog


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK, such as a back press, leave the list unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                55 -> {
                    // Works for either list type, since both branches hand the same
                    // R.id.smartRefreshLayout to their SimpleListRequestListener.
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
                }
            }
        }
    }
}
