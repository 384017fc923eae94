/*
 * Shows a profile page: it inflates its layout and wires four rows to settings, service and two
 * web articles. It also loads store info, caching the result as UserInfoManager.vStore and putting
 * its name in tv_name. It listens on EventBus so that a user-info-change event redraws the name
 * from that cached value. Registration in onViewCreated is undone in onDestroyView, matching the
 * view's lifetime.
 */
package com.belravex.store.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belravex.store.Constant
import com.belravex.store.R
import com.belravex.store.base.BaseFragment
import com.belravex.store.entity.store.StoreInfoEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleRefreshRequestListener
import com.belravex.store.ui.common.WebArticleActivity
import com.belravex.store.ui.more.ServiceActivity
import com.belravex.store.ui.more.SettingActivity
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import kotlinx.android.synthetic.main.fragment_main_mine2.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.support.v4.startActivity

/**
 * 我的页面
 */
@Deprecated(message = "没有此页面")
class SimpleMineFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_main_mine2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // Runs after initView and before registering, once the layout is inflated, so the listener
        // can take views such as smartRefreshLayout.
        initData()
        EventBus.getDefault().register(this)
    }

    private lateinit var loadData: LoadData<StoreInfoEntity>
    private fun initData() {
        loadData = LoadData<StoreInfoEntity>(Api.StoreInfo, this)
        loadData._setOnLoadingListener(object : SimpleRefreshRequestListener<StoreInfoEntity>(smartRefreshLayout, loadData) {
            override fun __onComplete(request: HttpRequest?, result: IHttpResult<StoreInfoEntity>) {
                // This is the same shared field that MainStoreActivity also fills from
                // Api.StoreInfo.
                UserInfoManager.vStore = result.data
                // Assumes result.data is non-null on completion.
                tv_name.text = result.data.name
            }
        })
        loadData._refreshData()
    }

    private fun initView() {
        iv_setting.setOnClickListener(this)
        tv_service.setOnClickListener(this)
        tv_afterService.setOnClickListener(this)
        tv_issue.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_setting -> {
                // 进入设置页面
                startActivity<SettingActivity>()
            }
            R.id.tv_service -> {
                startActivity<ServiceActivity>()
            }
            R.id.tv_afterService -> {
                // Both article rows open the same activity and differ only in the title extra and
                // the value passed under the data key.
                startActivity<WebArticleActivity>(Intent.EXTRA_TITLE to "售后协议", "data" to "user_after_sales_service_b")
            }
            R.id.tv_issue -> {
                startActivity<WebArticleActivity>(Intent.EXTRA_TITLE to "常见问题", "data" to "usual_problem")
            }
        }
    }

    @Subscribe
    fun changeStoreInfo(info: String) {
        // Any other String posted on the bus also reaches this method but is ignored.
        if(info == Constant.EVENT_BUS_USER_INFO_CHANGE) {
            val vStore = UserInfoManager.vStore
            // vStore may still be unset if no StoreInfo load has completed yet; in that case the
            // label is left unchanged.
            if (null != vStore) {
                tv_name.text = vStore.name
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistering here rather than in onDestroy stops events from touching tv_name after the
        // view is gone.
        EventBus.getDefault().unregister(this)
    }
}
