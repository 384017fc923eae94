/*
 * Runs the app's main screen: a bottom bar of four tabs (home, category, store, live) that swaps
 * fragments inside layout_context. onCreate makes the system bars transparent, wires the tabs and
 * selects home, registers with EventBus, then starts three requests. The VInfo result is stored in
 * UserInfoManager.store. The StoreInfo result goes into UserInfoManager.vStore and may prompt the
 * user to bind a phone. The update check may open an update dialog. Fragments are created on first
 * use, then kept and only shown or hidden, with currentFragment tracking the visible one.
 */
package com.belravex.store.ui.main

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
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
import com.belravex.store.ui.user.BindPhoneActivity
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.manager.AppUpdateManager
import com.zhusx.core.manager.SystemExitManager
import com.zhusx.core.network.HttpRequest

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.alert
import org.jetbrains.anko.setImageResource
import org.jetbrains.anko.setTextColorResource
import org.jetbrains.anko.startActivityForResult

/**
 * Implements View.OnClickListener so that the single onClick below handles all four tab views.
 */
class MainActivity:BaseActivity(),View.OnClickListener {
    private lateinit var storeData: LoadData<VdianInfoEntity>
    /**
     * Kept as a field because onActivityResult calls it again after phone binding.
     */
    private lateinit var loadData: LoadData<StoreInfoEntity>
    override fun onSaveInstanceState(outState: Bundle) {
        // Does not call super, so no instance state is saved
    }
    private lateinit var updateData: LoadData<UpdateEntity>
    /**
     * setContentView must run before initView, since the synthetic tab views only exist once the
     * layout is inflated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These flags are applied only on API 23 and up, where the light status bar flag exists.
        // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets content draw under the transparent status bar,
        // and LIGHT_STATUS_BAR asks for dark status icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.navigationBarColor = Color.TRANSPARENT
            window.statusBarColor = Color.TRANSPARENT
        }
        setContentView(R.layout.activity_main)
        initView()
        EventBus.getDefault().register(this)
        initRequest()
    }
    /**
     * Each loader gets its listener attached first and is then started with _refreshData. Nothing
     * here orders the three requests against each other.
     */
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
                        // isNullOrBlank treats a null, empty or whitespace-only phone as unbound.
                        // The dialog cannot be cancelled, so OK is the only way out, and it
                        // launches BindPhoneActivity with request code 22, which onActivityResult
                        // matches.
                        if (result.data.phone.isNullOrBlank()){
                            alert {
                                isCancelable=false
                                message= "当前登录账号没有绑定手机号,请绑定手机号"
                                positiveButton(android.R.string.ok){
                                    startActivityForResult<BindPhoneActivity>(22)
                                }
                            }.show()
                        }

                    }

                })
        loadData._refreshData()
        updateData = LoadData<UpdateEntity>(Api.AppUpdate, this)
        updateData._setOnLoadingListener(object : SimpleRequestListener<UpdateEntity>() {
                    override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<UpdateEntity>) {
                        (result.data)?.let {
                            // Because let is inline, these returns leave onLoadComplete itself.
                            // startsWith("http") accepts both http and https URLs.
                            if (it.url.isNullOrBlank()) return
                            if (!it.url.startsWith("http")) return
                            // Only a server version greater than the app's VERSION_NAME, compared as integers by
                            // AppUpdateManager, opens the dialog; equal or lower does nothing. The
                            // dialog can be dismissed only when the update is not forced.
                            if (AppUpdateManager.versionNameToInt(it.version)
                                    <= AppUpdateManager.versionNameToInt(BuildConfig.VERSION_NAME)) return
                            AppUpdateManager.showSimpleUpdateDialog(this@MainActivity, it.url,it.description,!it.isForceUpdate)
                        }
                    }

                })
        // Sends the platform and the sales channel as request parameters, so the server can answer
        // for this build's channel.
        updateData._refreshData("os" to "ANDROID","saleChannelCode" to Constant.Channel)
    }
    private fun initView() {
        // Saturation 0 maps every colour to a shade of grey. Only tab_home and its children are
        // drawn through this filtered hardware layer.
        if (Constant.isGrayTheme()) {
            val cMatrix = ColorMatrix()
            cMatrix.setSaturation(0f)
            // 创建画笔
            val mPaint = Paint()
            // 设置画笔颜色矩阵
            mPaint.colorFilter = ColorMatrixColorFilter(cMatrix)
            // 设置View使用离屏缓存，并创建一块画布(本View的大小)，将绘制操作保存在离屏缓存中
            tab_home.setLayerType(View.LAYER_TYPE_HARDWARE, mPaint)
        }
        // All four tabs route to this activity's onClick.
        tab_home.setOnClickListener(this)
        tab_category.setOnClickListener(this)
        tab_store.setOnClickListener(this)
        tab_live.setOnClickListener(this)
        // On first launch currentFragment is null, so this click takes the replace branch and puts
        // homeFragment into the container.
        tab_home.performClick()
    }
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A null intent or a missing extra becomes -1, which matches no case. Only index 0 (home)
        // is handled here.
        when (intent?.getIntExtra(Constant.EXTRA_INDEX,-1) ?: -1){
            0->{tab_home.performClick()}
        }
    }
    /**
     * Maps 0 to home, 1 to category and 2 to live. The store tab has no index, and any other value
     * does nothing.
     */
    fun setTab(index: Int) {
        when (index){
            0->{tab_home.performClick()}
            1->{tab_category.performClick()}
            2->{tab_live.performClick()}
        }
    }
    /**
     * Null until the first tab click, which is why the home branch has a separate first-time path.
     */
    private var currentFragment: Fragment? = null
    /**
     * Created eagerly because it is the tab shown at start. The other three fragments stay null
     * until their tab is first tapped.
     */
    private val homeFragment = HomeFragment()
    private var categoryFragment: CategoryFragment? = null
    private var storeFragment: StoreFragment? =null
    private var liveFragment: LiveFragment? =null
    /**
     * Each branch recolours all four labels and icons, marking only the chosen tab with the theme
     * colour and its _ck icon. It then shows the target fragment, hides the previous one, and
     * records the target in currentFragment.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tab_home -> {
                // Re-tapping the visible tab returns before any UI or fragment work.
                if (currentFragment == homeFragment) return
                tv_home.setTextColorResource(R.color.theme)
                iv_home.setImageResource(R.drawable.tab_home_ck)
                tv_category.setTextColorResource(R.color.font_tab)
                iv_category.setImageResource(R.drawable.tab_category)
                tv_live.setTextColorResource(R.color.font_tab)
                iv_live.setImageResource(R.drawable.tab_live)
                tv_store.setTextColorResource(R.color.font_tab)
                iv_store.setImageResource(R.drawable.tab_store)

                val fragmentTransaction = supportFragmentManager.beginTransaction()
                if (currentFragment != null) {
                    fragmentTransaction.show(homeFragment)
                            .hide(currentFragment!!)
                } else {
                    // The container is still empty here, so replace simply inserts the home
                    // fragment.
                    fragmentTransaction.replace(R.id.layout_context, homeFragment)
                }
                // Commits even if instance state was already saved, avoiding the exception that
                // commit would throw in that case.
                fragmentTransaction.commitAllowingStateLoss()
                currentFragment = homeFragment
            }
            R.id.tab_category -> {
                if (currentFragment == categoryFragment) return
                tv_home.setTextColorResource(R.color.font_tab)
                iv_home.setImageResource(R.drawable.tab_home)
                tv_category.setTextColorResource(R.color.theme)
                iv_category.setImageResource(R.drawable.tab_category_ck)
                tv_live.setTextColorResource(R.color.font_tab)
                iv_live.setImageResource(R.drawable.tab_live)
                tv_store.setTextColorResource(R.color.font_tab)
                iv_store.setImageResource(R.drawable.tab_store)
                // On the first visit the fragment is added and the previous one hidden. Later
                // visits only toggle visibility, so the fragment and its view state survive tab
                // switches.
                if (categoryFragment == null) {
                    categoryFragment = CategoryFragment()
                    supportFragmentManager
                            .beginTransaction()
                            .add(R.id.layout_context, categoryFragment!!)
                            .hide(currentFragment!!)
                            .commitAllowingStateLoss()
                } else {
                    supportFragmentManager
                            .beginTransaction()
                            .show(categoryFragment!!)
                            .hide(currentFragment!!)
                            .commitAllowingStateLoss()
                }
                currentFragment = categoryFragment
            }
            R.id.tab_store -> {
                if (currentFragment == storeFragment) return
                tv_home.setTextColorResource(R.color.font_tab)
                iv_home.setImageResource(R.drawable.tab_home)
                tv_category.setTextColorResource(R.color.font_tab)
                iv_category.setImageResource(R.drawable.tab_category)
                tv_live.setTextColorResource(R.color.font_tab)
                iv_live.setImageResource(R.drawable.tab_live)
                tv_store.setTextColorResource(R.color.theme)
                iv_store.setImageResource(R.drawable.tab_store_ck)

                // Same add-once, then show/hide pattern as the category tab.
                if (storeFragment == null) {
                    storeFragment = StoreFragment()
                    supportFragmentManager
                            .beginTransaction()
                            .add(R.id.layout_context, storeFragment!!)
                            .hide(currentFragment!!)
                            .commitAllowingStateLoss()
                } else {
                    supportFragmentManager
                            .beginTransaction()
                            .show(storeFragment!!)
                            .hide(currentFragment!!)
                            .commitAllowingStateLoss()
                }
                currentFragment = storeFragment
            }
            R.id.tab_live -> {
                tv_home.setTextColorResource(R.color.font_tab)
                iv_home.setImageResource(R.drawable.tab_home)
                tv_category.setTextColorResource(R.color.font_tab)
                iv_category.setImageResource(R.drawable.tab_category)
                tv_live.setTextColorResource(R.color.theme)
                iv_live.setImageResource(R.drawable.tab_live_ck)
                tv_store.setTextColorResource(R.color.font_tab)
                iv_store.setImageResource(R.drawable.tab_store)
                if (currentFragment == liveFragment) return
                // Same add-once, then show/hide pattern as the other lazily created tabs.
                if (liveFragment == null) {
                    liveFragment = LiveFragment()
                    supportFragmentManager
                            .beginTransaction()
                            .add(R.id.layout_context, liveFragment!!)
                            .hide(currentFragment!!)
                            .commitAllowingStateLoss()
                } else {
                    supportFragmentManager
                            .beginTransaction()
                            .show(liveFragment!!)
                            .hide(currentFragment!!)
                            .commitAllowingStateLoss()
                }
                currentFragment = liveFragment
            }
        }
    }

    /**
     * Starts at 0, so the first back press is always more than 2000 ms after it and only shows the
     * toast.
     */
    private var exitTime:Long = 0
    override fun onBackPressed() {
        // Example: a press at t=10000 stores 10000 and shows the toast. A second press at 11500
        // differs by 1500, which is 2000 or less, so the app exits. A second press at 12500
        // instead differs by 2500 and just restarts the window.
        if (System.currentTimeMillis() - exitTime > 2000) {
            exitTime = System.currentTimeMillis()
            showToast("再次点击退出")
        } else {
            SystemExitManager.exitSystem(false)
        }
    }

    /**
     * Pairs with the register call in onCreate, so the bus stops holding this activity once it is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the bind-phone screen (code 22) reloads store info. That
        // re-runs the phone check, so the dialog appears again if the phone is still blank.
        if (resultCode== Activity.RESULT_OK&&requestCode==22) loadData._refreshData()
    }

    @Subscribe
    fun changeStoreInfo(info: String){
    }
}
