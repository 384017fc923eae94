/*
 * Sets up process-wide state at app start. attachBaseContext installs MultiDex before anything
 * else runs. onCreate then stores the instance in a static holder, initializes the helper
 * framework and debug tools, and registers the default pull-to-refresh header and footer
 * factories. The X5 web engine starts only when the privacy agreement flag is already set.
 */
package com.belravex.store

import android.app.Application
import android.content.Context
import androidx.multidex.MultiDex
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.tencent.smtt.sdk.QbSdk
import com.zhusx.DebugManager
import com.zhusx.core.ZsxApplicationManager

class AppApplication : Application() {
    companion object {
        /**
         * Assigned in onCreate. Reading it, or _app, before that throws because the property is
         * lateinit.
         */
        lateinit var app: AppApplication
    }

    override fun onCreate() {
        super.onCreate()
        app = this
        ZsxApplicationManager
            .builder(this)
            .setLogDebug(false)
            .build()
        DebugManager.init(this)

        //刷新控件
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
            layout!!.setPrimaryColorsId(R.color.white, R.color.theme)
            ClassicsHeader(context!!)
        }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, layout ->
            ClassicsFooter(context!!).setDrawableSize(16f)
        }
        if(Constant.isAgreePrivate){
            initX5Environment()
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    /**
     * Public, so it can run outside onCreate as well. Both callbacks are empty, so the result of
     * initialization is never observed.
     */
    fun initX5Environment(){
        val cb: QbSdk.PreInitCallback = object : QbSdk.PreInitCallback {
            override fun onViewInitFinished(isX5Core: Boolean) {
            }

            override fun onCoreInitFinished() {
            }
        }
        QbSdk.initX5Environment(applicationContext, cb)
    }
}

val Any._app: AppApplication get() = AppApplication.app
