/*
 * Builds a store dashboard: a header with the store's avatar and name, today's sales figures, a
 * grid of shortcut screens chosen by the user's shop member type and, for one member type, a strip
 * of promotional images. onViewCreated runs initRequest, which creates four LoadData loaders and
 * starts the store-info and VInfo loads, and then initView, which wires the clicks, the grid
 * adapter and pull-to-refresh. When VInfo completes it caches the result in UserInfoManager.store,
 * fills the header and grid through initData and then requests today's figures. A failed or
 * unverified store hides the refresh layout behind an error layout. EventBus registration lasts
 * from onViewCreated to onDestroyView so header changes posted elsewhere redraw the view.
 */
package com.belravex.store.ui.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.belravex.store.Constant
import com.belravex.store.R
import com.belravex.store.base.BaseFragment
import com.belravex.store.entity.home.HomeEntity
import com.belravex.store.entity.store.StoreInfoEntity
import com.belravex.store.entity.store.TodayOrderEntity
import com.belravex.store.entity.store.VdianInfoEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.belravex.store.network.SimpleRefreshRequestListener
import com.belravex.store.network.SimpleRequestListener
import com.belravex.store.ui.active.DisplayActiveActivity
import com.belravex.store.ui.goods.MaterialTabActivity
import com.belravex.store.ui.goods.TrainListActivity
import com.belravex.store.ui.goods.VStoreGoodsActivity
import com.belravex.store.ui.more.CollectActivity
import com.belravex.store.ui.more.MessageActivity
import com.belravex.store.ui.more.ServiceActivity
import com.belravex.store.ui.more.SettingActivity
import com.belravex.store.ui.order.OrderAfterSaleForStoreActivity
import com.belravex.store.ui.order.OrderListForStoreActivity
import com.belravex.store.ui.store.EarningsActivity
import com.belravex.store.ui.store.MemberManagerActivity
import com.belravex.store.ui.store.StaffManagerActivity
import com.belravex.store.utils.WxUtils
import com.belravex.store.utils.refererUrl
import com.belravex.store.widget.dialog.ShareStoreDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Doubles
import com.zhusx.core.widget.view._RecyclerView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.dip
import org.jetbrains.anko.internals.AnkoInternals

/**
 * The fragment is passed to setOnClickListener itself, and its onClick override picks an action by
 * view id.
 */
class StoreFragment : BaseFragment() {

    /**
     * Created on the first share tap and reused for later taps while this fragment instance lives.
     */
    private var shareStoreDialog: ShareStoreDialog? = null

    /**
     * Assigned in initView and filled by initData, so initData depends on initView having run
     * before the VInfo load completes.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<Item>
    private lateinit var advData: LoadData<HomeEntity>
    private lateinit var storeData: LoadData<StoreInfoEntity>
    private lateinit var loadData: LoadData<VdianInfoEntity>
    /**
     * Refreshed after each successful VInfo load, on every pull-to-refresh and in every onResume.
     */
    internal lateinit var todayUserData: LoadData<TodayOrderEntity>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main_store, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initRequest must come first because initView's refresh listener reads loadData, which
        // initRequest creates.
        initRequest()
        initView()
        // Paired with the unregister in onDestroyView, so events arrive only while a view exists
        // for requireView.
        EventBus.getDefault().register(this)
    }

    private fun initRequest() {

        // Requested only when shopMemberType is "3" (see initView); a null or empty tempActivity
        // list returns early and leaves the strip's visibility unchanged.
        advData = LoadData(Api.Home, this)
        advData._setOnLoadingListener(object : SimpleRequestListener<HomeEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<HomeEntity>) {
                val list = result.data?.tempActivity
                if (list == null || list.isEmpty()) return
                requireView().findViewById<_RecyclerView>(R.id.recyclerViewAdv).visibility = View.VISIBLE
                requireView().findViewById<_RecyclerView>(R.id.recyclerViewAdv).adapter =
                    object : _BaseRecyclerAdapter<HomeEntity.Banner>(R.layout.item_grid_home_img, list) {
                        override fun bindViewHolder(holder: _ViewHolder, position: Int, item: HomeEntity.Banner) {
                            holder.getView<ImageView>(R.id.iv_image).run {
                                val imgUrl = item.propagandaImg
                                // An explicit bitmapTransform stops Glide from applying the
                                // ImageView's scale type by itself, so a CENTER_CROP view gets
                                // CenterCrop and the 8dp corners combined, and any other scale
                                // type gets only the corners.
                                if (scaleType == ImageView.ScaleType.CENTER_CROP) {
                                    val transformation = MultiTransformation(
                                        CenterCrop(), RoundedCorners(context.dip(8))
                                    )
                                    Glide.with(this).load(refererUrl(imgUrl))
                                        .apply(RequestOptions.bitmapTransform(transformation)
                                            .error(R.drawable.round_gray_8_bg)
                                            .placeholder(R.drawable.round_gray_8_bg)
                                            .fallback(R.drawable.round_gray_8_bg))
                                        .into(this)
                                } else {
                                    Glide.with(this).load(refererUrl(imgUrl))
                                        .apply(RequestOptions.bitmapTransform(RoundedCorners(context.dip(8)))
                                            .error(R.drawable.round_gray_8_bg)
                                            .placeholder(R.drawable.round_gray_8_bg)
                                            .fallback(R.drawable.round_gray_8_bg))
                                        .into(this)
                                }
                            }
                            // activity!! throws if the fragment is detached when the banner is
                            // tapped.
                            holder.getView<ImageView>(R.id.iv_image).setOnClickListener { item.gotoPage(activity!!) }
                        }
                    }
            }
        })

        storeData = LoadData(Api.StoreInfo, this)
        // The LoadingHelper is given the layout_context container and the loader it reports on.
        storeData._setOnLoadingListener(object : LoadingHelper<StoreInfoEntity>(
            requireView().findViewById<FrameLayout>(R.id.layout_context), storeData
        ) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<StoreInfoEntity>) {
                // Caches the store info globally before checking it, so the cache is updated even
                // when the error layout is then shown.
                UserInfoManager.vStore = result.data
                val status = UserInfoManager.vStore?.shopVO?.verifyStatus
                // Any value other than "10", including null when shopVO or verifyStatus is
                // missing, swaps the refresh layout for the error layout, and nothing here swaps
                // it back.
                if (status != "10") {
                    requireView().findViewById<FrameLayout>(R.id.layout_error).visibility = View.VISIBLE
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).visibility = View.GONE
                }
            }
        })
        // Requested once per view creation; pull-to-refresh and onResume do not reload it.
        storeData._refreshData()

        todayUserData = LoadData(Api.VTodayInfo, this)
        todayUserData._setOnLoadingListener(object : SimpleRequestListener<TodayOrderEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<TodayOrderEntity>) {
                // A paidAmount that does not parse as a number is formatted as 0.0 instead of
                // throwing.
                requireView().findViewById<TextView>(R.id.tv_todaySales).text =
                        "¥${_Doubles.toFormat2Decimals(result.data.paidAmount.toDoubleOrNull() ?: 0.0)}"
                // orderCount and dayUpCount are shown exactly as the server sends them, with no
                // formatting.
                requireView().findViewById<TextView>(R.id.tv_todayOrder).text = result.data.orderCount
                requireView().findViewById<TextView>(R.id.tv_todayUser).text = result.data.dayUpCount
            }
        })

        loadData = LoadData(Api.VInfo, this)
        // The same refresh layout is handed to the listener and also used by initView's refresh
        // callback.
        val refreshLayout: SmartRefreshLayout = requireView().findViewById(R.id.smartRefreshLayout)
        loadData._setOnLoadingListener(object : SimpleRefreshRequestListener<VdianInfoEntity>(
            refreshLayout, loadData
        ) {
            override fun onLoadError(
                api: Api?,
                request: HttpRequest,
                result: IHttpResult<VdianInfoEntity>?,
                isNetworkError: Boolean,
                errorMsg: String?
            ) {
                // The base error handling runs first; the error layout is shown only for code
                // "10001", and a null result, as on some network errors, leaves the screen as it
                // is.
                super.onLoadError(api, request, result, isNetworkError, errorMsg)
                if (result?.code == "10001") {
                    requireView().findViewById<FrameLayout>(R.id.layout_error).visibility = View.VISIBLE
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).visibility = View.GONE
                }
            }

            // A successful load is the only path that calls initData, so the header and grid stay
            // empty until VInfo succeeds.
            override fun __onComplete(request: HttpRequest?, result: IHttpResult<VdianInfoEntity>) {
                UserInfoManager.store = result.data
                initData(result.data)
                // Chained here so today's figures follow each successful store load.
                todayUserData._refreshData()
            }

        })
        loadData._refreshData()
    }

    /**
     * Rebuilds the whole grid list on every call, so repeated loads replace the items rather than
     * add to them.
     */
    internal fun initData(data: VdianInfoEntity) {
        requireView().findViewById<ImageView>(R.id.iv_header).run {
            Glide.with(this).load(refererUrl(data.headUrl)).apply(
                RequestOptions.bitmapTransform(CircleCrop())
                    .error(R.drawable.ic_default_header)
                    .placeholder(R.drawable.ic_default_header)
            ).into(this)
        }
        requireView().findViewById<TextView>(R.id.tv_name).text = data.name

        val list = mutableListOf<Item>()

        // A missing user or member type falls back to "4" and so takes the else branch.
        val memberType= UserInfoManager.user?.shopMemberType?:"4"
        // Type "2" gets six role entries, including staff management; every other type gets five,
        // without it; both then get the same six shared entries, giving twelve or eleven tiles.
        if (memberType=="2"){//店长
            list.add(
                Item(
                    "收益",
                    R.drawable.ic_item_11,
                    EarningsActivity::class.java
                )
            )
            // Goods and after-sale entries send 0 under Constant.EXTRA_MODE, while entries that
            // omit the index send -1.
            list.add(
                Item(
                    "店铺商品",
                    R.drawable.ic_item_7,
                    VStoreGoodsActivity::class.java,
                    0
                )
            )
            list.add(
                Item(
                    "店铺订单",
                    R.drawable.ic_item_8,
                    OrderListForStoreActivity::class.java
                )
            )
            list.add(
                Item(
                    "店铺售后单",
                    R.drawable.ic_item_9,
                    OrderAfterSaleForStoreActivity::class.java,
                    0
                )
            )
            list.add(
                Item(
                    "员工管理",
                    R.drawable.ic_item_13,
                    StaffManagerActivity::class.java
                )
            )

            list.add(
                Item(
                    "会员管理",
                    R.drawable.ic_item_12,
                    MemberManagerActivity::class.java
                )
            )
        }else{//员工
            list.add(
                Item(
                    "收益",
                    R.drawable.ic_item_11,
                    EarningsActivity::class.java
                )
            )
            list.add(
                Item(
                    "店铺商品",
                    R.drawable.ic_item_7,
                    VStoreGoodsActivity::class.java,
                    0
                )
            )
            list.add(
                Item(
                    "店铺订单",
                    R.drawable.ic_item_8,
                    OrderListForStoreActivity::class.java
                )
            )
            list.add(
                Item(
                    "店铺售后单",
                    R.drawable.ic_item_9,
                    OrderAfterSaleForStoreActivity::class.java,
                    0
                )
            )

            list.add(
                Item(
                    "会员管理",
                    R.drawable.ic_item_12,
                    MemberManagerActivity::class.java
                )
            )
        }

        // The shared entries below pass -1 explicitly, which matches the Item default.
        list.add(
                Item(
                    "素材专区",
                    R.drawable.ic_item_17,
                    MaterialTabActivity::class.java,
                    -1
                )
            )
            list.add(
                Item(
                    "培训专区",
                    R.drawable.ic_item_16,
                    TrainListActivity::class.java,
                    -1
                )
            )

            list.add(
                Item(
                    "陈列活动",
                    R.drawable.ic_item_25,
                    DisplayActiveActivity::class.java,
                    -1
                )
            )

            list.add(
                Item(
                    "收藏夹",
                    R.drawable.ic_item_22,
                    CollectActivity::class.java
                )
            )

            list.add(
                Item(
                    "设置",
                    R.drawable.ic_item_24,
                    SettingActivity::class.java
                )
            )

            list.add(
                Item(
                    "客服",
                    R.drawable.ic_item_23,
                    ServiceActivity::class.java
                )
            )
        // Hands the finished list to the adapter in one call after every entry is added.
        adapter._setItemToUpdate(list)

    }

    private fun initView() {
        // The four header views share the fragment as listener, and onClick tells them apart by
        // id.
        requireView().findViewById<ImageView>(R.id.layout_share).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_store).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_message).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_setting).setOnClickListener(this)
        // Each tile shows the Item's icon and label; clicks are handled per item by the existing
        // note below.
        adapter = object : _BaseRecyclerAdapter<Item>(R.layout.item_grid_store_item) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: Item) {
                holder.getView<ImageView>(R.id.iv_image).setImageResource(item.res)
                holder.getView<TextView>(R.id.tv_name).text = item.name
                holder.rootView.setOnClickListener {
                    // index travels under the Constant.EXTRA_MODE extra. Entries built without an explicit
                    // index send -1.
                    startActivity(Intent(activity!!, item.cls).putExtra(Constant.EXTRA_MODE, item.index))
                }
            }
        }
        // The adapter is attached before any data exists; initData fills it later.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        val refreshLayout: SmartRefreshLayout = requireView().findViewById(R.id.smartRefreshLayout)
        refreshLayout.setOnRefreshListener {
            // When _refreshData returns false the refresh indicator is ended here directly instead
            // of being left to loadData's listener.
            if (!loadData._refreshData())
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
            // Requested whatever loadData returned, and a successful VInfo load asks for it once
            // more through __onComplete.
            todayUserData._refreshData()
        }

        // The promotional strip is loaded only for member type "3", and only once per view
        // creation.
        if (UserInfoManager.user?.shopMemberType == "3") {
            advData._refreshData()
        }
    }

    /**
     * One grid shortcut: label, icon, target screen, and the value sent as the Constant.EXTRA_MODE extra.
     */
    data class Item(val name: String, val res: Int, val cls: Class<out Activity>?, val index: Int = -1)

    override fun onResume() {
        super.onResume()
        /**
         * onViewCreated runs before onResume, so todayUserData is already initialised here.
         */
        todayUserData._refreshData()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.layout_share -> {
                // Needs requireActivity, so the dialog is built on demand rather than as a field
                // initialiser.
                if (shareStoreDialog == null) {
                    shareStoreDialog = ShareStoreDialog(requireActivity())
                }
                shareStoreDialog!!.requestShow()
            }
            R.id.iv_message -> {
                // Starts the screen with no extras.
                AnkoInternals.internalStartActivity(requireActivity(), MessageActivity::class.java, emptyArray())
            }
            R.id.iv_store -> {
                // Delegates to WxUtils with the hosting activity.
                WxUtils.gotoMyStore(requireActivity())
            }
            R.id.iv_setting -> {//设置
                // Opens the same settings screen as the settings grid tile, but without the
                // Constant.EXTRA_MODE extra.
                AnkoInternals.internalStartActivity(requireActivity(), SettingActivity::class.java, emptyArray())
            }
            else -> {

            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistering here keeps changeStoreInfo from calling requireView after the view is
        // gone, where it would throw.
        EventBus.getDefault().unregister(this)
    }

    /**
     * It uses the default thread mode, so it runs on the posting thread and touches views. It
     * draws the header the same way initData does, so the two must be changed together.
     */
    @Subscribe
    fun changeStoreInfo(info: String) {
        // Reacts only to the user info change message and redraws the header from the cached
        // UserInfoManager.store. Nothing changes while that cache is null.
        if (info == Constant.EVENT_BUS_USER_INFO_CHANGE) {
            UserInfoManager.store?.let {
                requireView().findViewById<ImageView>(R.id.iv_header).run {
                    Glide.with(this).load(refererUrl(it.headUrl)).apply(
                        RequestOptions.bitmapTransform(CircleCrop())
                            .error(R.drawable.ic_default_header)
                            .placeholder(R.drawable.ic_default_header)
                    ).into(this)
                }
                requireView().findViewById<TextView>(R.id.tv_name).text = it.name
            }
        }
    }

}
