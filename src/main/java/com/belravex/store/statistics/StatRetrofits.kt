/*
 * Builds one shared Retrofit instance when the companion object is first used and hands out
 * service interfaces created from it. The client logs full request and response bodies,
 * String-typed responses are handled by the scalars converter ahead of Gson, and calls can be
 * returned as RxJava observables against Constant.BASE_HOST.
 */
package com.belravex.store.statistics

import com.belravex.store.Constant
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class StatRetrofits {

    companion object {
        @Volatile
        private var retrofit: Retrofit

        init {
            val client = OkHttpClient().run {
                newBuilder().apply {
                    addInterceptor(HttpLoggingInterceptor().apply {
                        level = HttpLoggingInterceptor.Level.BODY
                    })
                }
            }

            retrofit = Retrofit.Builder()
                .client(client.build())
                .addConverterFactory(ScalarsConverterFactory.create())//这个是支持 string 类型的 不加 response 写 string的接口就解析不了
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(Constant.BASE_HOST)
                .build()
        }

        /**
         * Retrofit generates an implementation of the given service interface from the shared
         * instance, so every API made here shares the same client and base host.
         */
        fun <T> createApi(clazz: Class<T>): T {
            return retrofit.create(clazz)
        }
    }
}
