/*
 * Hosts the main screen: it makes the system bars transparent with dark status-bar icons, switches
 * a store tab and a live tab inside one container, and starts three independent requests. Two
 * results are cached on UserInfoManager, and the third may open an update dialog. onCreate must
 * run initView first, because its simulated home click sets currentFragment, which the live branch
 * later force-unwraps. After the first switch, tabs are shown and hidden rather than replaced.
 * Back must be pressed twice within two seconds to leave.
 */
package com.belravex.store.ui.main

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.belravex.store.BuildConfig
import com.belravex.store.Constant
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.store.StoreInfoEntity
import com.belravex.store.entity.store.VdianInfoEntity
import com.belravex.store.entity.user.UpdateEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.manager.AppUpdateManager
import com.zhusx.core.manager.SystemExitManager
import com.zhusx.core.network.HttpRequest
import kotlinx.android.synthetic.main.activity_main_store.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.setImageResource
import org.jetbrains.anko.setTextColorResource

/**
 * 主页类
 */

class MainStoreActivity: BaseActivity() {

    /**
     * Each LoadData is built in initRequest from one Api value and this activity, then gets its
     * listener before _refreshData starts it.
     */
    private lateinit var storeData: LoadData<VdianInfoEntity>
    private lateinit var updateData: LoadData<UpdateEntity>
    private lateinit var loadData: LoadData<StoreInfoEntity>
    private var storeFragment: StoreFragment = StoreFragment()
    /**
     * Null only until the first tab click; afterwards it points at the visible fragment, which the
     * next switch hides.
     */
    private var currentFragment: Fragment? = null
    /**
     * Time of the last back press that showed the exit toast; 0 means there has been none yet.
     */
    private var exitTime: Long = 0

    override fun onSaveInstanceState(outState: Bundle) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_store)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 实现状态栏图标和文字颜色为暗色
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            // 实现状态栏透明
            window.navigationBarColor = Color.TRANSPARENT
            window.statusBarColor = Color.TRANSPARENT
        }

        // Runs before EventBus registration and the requests, so the home tab is attached first.
        initView()
        EventBus.getDefault().register(this)
        // Starts the three loads one after another without waiting; their completion order is not
        // fixed here.
        initRequest()
    }

    private fun initRequest() {
        storeData = LoadData<VdianInfoEntity>(Api.VInfo, this)
        storeData._setOnLoadingListener(object : SimpleRequestListener<VdianInfoEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<VdianInfoEntity>) {
                UserInfoManager.store = result.data
            }
        })
        storeData._refreshData()

        loadData = LoadData<StoreInfoEntity>(Api.StoreInfo, this)
        loadData._setOnLoadingListener(object : SimpleRequestListener<StoreInfoEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<StoreInfoEntity>) {
                UserInfoManager.vStore = result.data
            }
        })
        loadData._refreshData()

        updateData = LoadData<UpdateEntity>(Api.AppUpdate, this)
        updateData._setOnLoadingListener(object : SimpleRequestListener<UpdateEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<UpdateEntity>) {
                result.data?.apply {
                    // startsWith("http") also admits "https" URLs. The dialog shows only for
                    // versions above VERSION_NAME, so the app's own version never prompts.
                    if (!url.isNullOrBlank() && url.startsWith("http") && AppUpdateManager.versionNameToInt(version) > AppUpdateManager.versionNameToInt(BuildConfig.VERSION_NAME)) {
                        AppUpdateManager.showSimpleUpdateDialog(this@MainStoreActivity, url, description, !isForceUpdate) // 显示应用更新提示框
                    }
                }
            }
        })
        // Only this load sends parameters, the platform and the channel code, as key-value pairs.
        updateData._refreshData("os" to "ANDROID", "saleChannelCode" to Constant.Channel)
    }

    private fun initView() {
        tab_home.setOnClickListener(this)
        tab_live.setOnClickListener(this)

        // The simulated click goes through onClick, which attaches storeFragment with replace and
        // sets currentFragment; the live branch relies on this because it force-unwraps
        // currentFragment.
        tab_home.performClick()
    }

    @Subscribe
    fun changeStoreInfo(info: String) {
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tab_home -> {
                // Reference comparison; a second tap on the active tab does nothing.
                if (currentFragment == storeFragment) // 重复点击？
                    return
                tv_home.setTextColorResource(R.color.theme)
                iv_home.setImageResource(R.drawable.tab_home_ck)
                tv_live.setTextColorResource(R.color.font_tab)
                iv_live.setImageResource(R.drawable.tab_live)

                val transaction = supportFragmentManager.beginTransaction()
                // Once both fragments are added, show and hide keep each one's views and state
                // instead of rebuilding them.
                if (null != currentFragment) {
                    transaction.show(storeFragment).hide(currentFragment!!)
                } else {
                    transaction.replace(R.id.layout_context, storeFragment)
                }
                // Unlike commit, this does not throw if the activity's state has already been
                // saved.
                transaction.commitAllowingStateLoss()
                currentFragment = storeFragment
            }
            R.id.tab_live -> {
                if (currentFragment == liveFragment) // 重复点击？
                    return
                tv_home.setTextColorResource(R.color.font_tab)
                iv_home.setImageResource(R.drawable.tab_home)
                tv_live.setTextColorResource(R.color.theme)
                iv_live.setImageResource(R.drawable.tab_live_ck)
                // LiveFragment is created on the first live tap only and is reused after that.
                if (liveFragment == null) {
                    liveFragment = LiveFragment()
                    supportFragmentManager.beginTransaction().add(R.id.layout_context, liveFragment!!).hide(currentFragment!!).commitAllowingStateLoss()
                } else {
                    supportFragmentManager.beginTransaction().show(liveFragment!!).hide(currentFragment!!).commitAllowingStateLoss()
                }
                currentFragment = liveFragment
            }
        }
    }

    private var liveFragment: LiveFragment? = null


    override fun onBackPressed() {
        // Because exitTime starts at 0, the first press always shows the toast. For example,
        // presses at 10000 ms and 11500 ms differ by 1500, which is not above 2000, so the second
        // press exits.
        if (System.currentTimeMillis() - exitTime > 2000) {
            exitTime = System.currentTimeMillis()
            showToast("再次点击退出")
        } else {
            SystemExitManager.exitSystem(false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register in onCreate, so the bus drops its reference to the destroyed
        // activity.
        EventBus.getDefault().unregister(this)

    }
}
