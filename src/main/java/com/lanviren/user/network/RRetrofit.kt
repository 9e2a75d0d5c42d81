/*
 * Builds one Retrofit on first use and caches it, building a new one whenever Apis.BASE_URL no
 * longer matches the cached instance's base URL.
 */
package com.lanviren.user.network

import cn.sinata.xldutils.utils.SPUtils
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit on [Apis.BASE_URL] with Gson and RxJava 2; every request carries the stored login
 * token in the header "token".
 */
object RRetrofit {
    /**
     * The last built instance; null until the first call.
     */
    private var retrofit: Retrofit? = null

    /**
     * The cache is reused only while its base URL string equals Apis.BASE_URL. The interceptor
     * reads the token from SP on every request, not at build time, so a new login applies without
     * a rebuild.
     */
    fun instance(): Retrofit = retrofit?.takeIf { it.baseUrl().toString() == Apis.BASE_URL }
            ?: Retrofit.Builder()
                    .baseUrl(Apis.BASE_URL)
                    .client(OkHttpClient.Builder().addInterceptor { chain ->
                        chain.proceed(chain.request().newBuilder()
                                .header("token", SPUtils.instance().getString("token")).build())
                    }.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build().also { retrofit = it }
}
