/*
 * Builds one shared Retrofit instance in the companion's init block, which runs once when
 * Retrofits is first used. createApi turns service interfaces into implementations from that
 * instance. Every request passes through a logging interceptor and then a header interceptor. The
 * header interceptor reads UserInfoManager.user on each call, so logging in or out takes effect
 * without rebuilding the client.
 */
package com.belravex.store.network

import android.os.Build
import com.belravex.store.BuildConfig
import com.belravex.store.Constant
import com.belravex.store.manager.UserInfoManager
import com.zhusx.core.debug.LogUtil
import java.net.URLEncoder
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class Retrofits {

    companion object {

        /**
         * The lateinit field is assigned in init before createApi can run, because touching the
         * companion triggers init first.
         */
        @Volatile
        private lateinit var retrofit: Retrofit

        fun <T> createApi(clazz: Class<T>): T {
            return retrofit.create(clazz)
        }

        /**
         * Retrofit的初始化
         * 支持https
         * 支持Log
         */
        init {
            val builder = OkHttpClient().newBuilder()

            // The logging interceptor is added before the header interceptor. OkHttp runs
            // application interceptors in the order they are added, so logged requests do not show
            // the token or App-Agent headers.
            val interceptor = HttpLoggingInterceptor { message: String? ->
                if (LogUtil.DEBUG) {
                    // The log length limit is set again for each message, and only when debug
                    // logging is on.
                    LogUtil.MAX_LENGTH = 2500
                    LogUtil.e(message)
                }
            }
            // BODY level logs full request and response bodies, not just the headers.
            interceptor.level = HttpLoggingInterceptor.Level.BODY


            retrofit = Retrofit.Builder()
                .client(
                    builder.addInterceptor(interceptor).addInterceptor { chain ->
                        val original = chain.request()
                        val builder: Request.Builder = original.newBuilder()
                        // No token header is sent while the user is null, so requests made before
                        // login carry only App-Agent.
                        if (UserInfoManager.user != null) builder.addHeader(
                            "token", UserInfoManager.user!!.token
                        ) //用户登陆后返回的token唯一标识
                        // Build.MODEL is URL-encoded so that commas or spaces in a device name
                        // cannot break the comma-separated key=value list.
                        builder.addHeader(
                            "App-Agent",
                            "platform=android,channel=${Constant.Channel},package_name=${BuildConfig.APPLICATION_ID},models="
                                    + URLEncoder.encode(Build.MODEL)
                                    + ",software_version=" + Build.VERSION.SDK_INT + ",version=" + BuildConfig.VERSION_NAME
                                    + ",timestamp=" + System.currentTimeMillis()
                        ) //platform=设备平台（Android/iOS）channel=分发渠道包名。
                        // 例如：AB00001		models=机型software_version=系统版本version=APP版本timestamp=时间戳，13位
                        chain.proceed(builder.build())
                    }.build()
                )
                .addConverterFactory(ScalarsConverterFactory.create())
                //请求返回的数据转换
                .addConverterFactory(GsonConverterFactory.create())
                //用于网络请求返回的数据，如果使用了rxjava,就需要RxjavaCallAdaptFactory给我们使用
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                //请求的域名
                .baseUrl(Constant.BASE_HOST).build()
        }
    }
}
