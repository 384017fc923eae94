/*
 * Shows the store's name and its order counts by status, and opens other screens from taps. When
 * the view is created it wires the click targets, builds two loaders and starts the store-info
 * request. When that request completes, it caches the store in UserInfoManager, shows its name and
 * only then starts the order-count request. Tapping the name may open an edit screen with request
 * code 77, and an OK result reloads store info. The fragment registers with the default EventBus
 * in onViewCreated and unregisters in onDestroyView, and a matching string event re-reads the name
 * from the cached store.
 */
package com.belravex.store.ui.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.belravex.store.Constant
import com.belravex.store.R
import com.belravex.store.base.BaseFragment
import com.belravex.store.entity.order.OrderCountEntity
import com.belravex.store.entity.store.StoreInfoEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleRefreshRequestListener
import com.belravex.store.network.SimpleRequestListener
import com.belravex.store.ui.active.CouponActivity
import com.belravex.store.ui.common.WebArticleActivity
import com.belravex.store.ui.more.AddressActivity
import com.belravex.store.ui.more.CollectActivity
import com.belravex.store.ui.more.ServiceActivity
import com.belravex.store.ui.more.SettingActivity
import com.belravex.store.ui.order.OrderAfterSaleForPlatformActivity
import com.belravex.store.ui.order.OrderListForPlatformActivity
import com.belravex.store.ui.order.RealNameAuthActivity
import com.belravex.store.ui.store.StoreInfoActivity
import com.belravex.store.ui.user.UpdateStoreActivity
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

import kotlinx.android.synthetic.main.fragment_main_mine.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.support.v4.startActivity

/**
 * 我的
 */
@Deprecated("没有此页面")
class MineFragment : BaseFragment() {

    /**
     * Loads the per-status order counts; it is only started from the store-info completion
     * callback, so counts always follow a successful store load.
     */
    lateinit var infoData: LoadData<OrderCountEntity>
    /**
     * Loads the store info and is the single reload point, re-run after request 77 returns OK.
     */
    private lateinit var loadData: LoadData<StoreInfoEntity>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_main_mine, container, false)
    }

    /**
     * Listeners are wired before initData starts the request, and the bus registration here is
     * paired with the unregister in onDestroyView, so each view registers once.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        EventBus.getDefault().register(this)
    }

    private fun initData() {
        // infoData is assigned before loadData's request starts on the last line of initData, so
        // the completion callback never touches an uninitialized lateinit.
        infoData = LoadData<OrderCountEntity>(Api.StoreOrderCount, this).also {
            it._setOnLoadingListener(object : SimpleRequestListener<OrderCountEntity>() {
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<OrderCountEntity>) {
                    // A null payload leaves the previous counts on screen.
                    result.data?.let {
                        tv_pay.text = it.waitPayCount
                        tv_send.text = it.waitSendCount
                        tv_take.text = it.waitReceiveCount
                        tv_complete.text = it.haveFinishedCount
                        tv_after.text = it.afterSaleCount
                    }
                }
            })
        }
        loadData = LoadData(Api.StoreInfo, this@MineFragment)
        loadData._setOnLoadingListener(object : SimpleRefreshRequestListener<StoreInfoEntity>(smartRefreshLayout, loadData) {
            override fun __onComplete(request: HttpRequest?, result: IHttpResult<StoreInfoEntity>) {
                // The cached store is what onClick checks for verifyStatus and what
                // changeStoreInfo reads the name from.
                UserInfoManager.vStore = result.data
                tv_name.text = result.data.name
                // Chains the order-count request after store info, so one refresh reloads both.
                infoData._refreshData()
            }
        })
        loadData._refreshData()
    }

    private fun initView() {
        tv_issue.setOnClickListener(this)
        iv_setting.setOnClickListener(this)
        tv_name.setOnClickListener(this)
        tv_order.setOnClickListener(this)
        tv_service.setOnClickListener(this)
        tv_collect.setOnClickListener(this)
        tv_address.setOnClickListener(this)
        layout_coupon.setOnClickListener(this)
        layout_pay.setOnClickListener(this)
        layout_send.setOnClickListener(this)
        layout_take.setOnClickListener(this)
        layout_complete.setOnClickListener(this)
        layout_after.setOnClickListener(this)
        tv_afterService.setOnClickListener(this)
        tv_auth.setOnClickListener(this)
    }

    /**
     * The order-status tiles pass EXTRA_INDEX 1 to 4 to pick the order-list tab, while the
     * after-sale tile opens a separate list with index 1.
     */
    override fun onClick(v: View) {
        when (v.id) {
            //常见问题
            R.id.tv_issue -> startActivity<WebArticleActivity>(Intent.EXTRA_TITLE to "常见问题",
                "data" to "usual_problem")
            //设置
            R.id.iv_setting -> startActivity<SettingActivity>()
            //店铺名字
            R.id.tv_name -> {
                // Only the exact string "10" opens StoreInfoActivity; a null vStore or shopVO
                // makes the comparison false and goes to the edit screen.
                if (UserInfoManager.vStore?.shopVO?.verifyStatus == "10") {
                    startActivity<StoreInfoActivity>()
                } else {
                    // Request code 77 must match the branch in onActivityResult for the store to
                    // reload.
                    startActivityForResult(AnkoInternals.createIntent(requireActivity(), UpdateStoreActivity::class.java, arrayOf()), 77)
                }
            }
            //我的订单
            R.id.tv_order -> startActivity<OrderListForPlatformActivity>()
            //联系客服
            R.id.tv_service -> startActivity<ServiceActivity>()
            //我的收藏
            R.id.tv_collect -> startActivity<CollectActivity>()
            //地址管理
            R.id.tv_address -> startActivity<AddressActivity>()
            //优惠券
            R.id.layout_coupon -> startActivity<CouponActivity>()
            //--------------订单状态-----------------
            //待付款
            R.id.layout_pay -> startActivity<OrderListForPlatformActivity>(Constant.EXTRA_INDEX to 1)
            //待发货
            R.id.layout_send -> startActivity<OrderListForPlatformActivity>(Constant.EXTRA_INDEX to 2)
            //待收货
            R.id.layout_take -> startActivity<OrderListForPlatformActivity>(Constant.EXTRA_INDEX to 3)
            //已完成
            R.id.layout_complete -> startActivity<OrderListForPlatformActivity>(Constant.EXTRA_INDEX to 4)
            //售后/退货
            R.id.layout_after -> startActivity<OrderAfterSaleForPlatformActivity>(Constant.EXTRA_INDEX to 1)
            //售后政策
            R.id.tv_afterService -> startActivity<WebArticleActivity>(Intent.EXTRA_TITLE to "售后协议",
                "data" to "user_after_sales_service_b")
            //实名认证
            R.id.tv_auth -> startActivity<RealNameAuthActivity>()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed edit leaves the displayed store untouched.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                77 -> loadData._refreshData()
            }
        }
    }

    /**
     * Receives every String posted on the default bus; only EVENT_BUS_USER_INFO_CHANGE is handled,
     * with no network call, and nothing happens while vStore is null.
     */
    @Subscribe
    fun changeStoreInfo(info: String) {
        if (info == Constant.EVENT_BUS_USER_INFO_CHANGE) {
            UserInfoManager.vStore?.run {
                tv_name.text = name
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistering with the view prevents the handler from writing to a destroyed view's
        // tv_name.
        EventBus.getDefault().unregister(this)
    }
}
