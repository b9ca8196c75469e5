/*
 * Fetches CoinDesk posts through Retrofit with Gson parsing and RxJava2 observables, over an
 * OkHttp client that caches responses on disk. A network interceptor rewrites each response's
 * Cache-Control header depending on whether the device has a network at that moment, which sets
 * how long the cached copy counts as fresh.
 */
package com.jalnero.wallet.domain.http.coinmarketcap

import android.content.Context
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.jalnero.wallet.data.http.coindesk.CoinDeskPost
import com.jalnero.wallet.domain.common.Utils
import com.jalnero.wallet.domain.http.coindesk.CoinDeskAPI
import io.reactivex.Observable
import java.io.File
import javax.inject.Inject
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class CoinDeskClient @Inject constructor(private val context: Context) {

    /**
     * The base URL can be replaced through the wallet.coindesk.api system property; Retrofit
     * requires it to end with a slash.
     */
    private val COIN_DESK_API = System.getProperty("wallet.coindesk.api", "http://api.coindesk.com/")

    private val rewriteCacheControlInterceptor = Interceptor { chain ->
        val originalResponse = chain.proceed(chain.request())
        if (Utils.isNetworkAvailable(context)) {
            val maxAge = 60 // read from cache for 1 minute
            originalResponse.newBuilder()
                    .header("Cache-Control", "private, max-age=$maxAge")
                    .build()
        } else {
            // 60 * 60 * 24 * 28 gives 2,419,200 seconds, which is written out as the max-age
            // value.
            val maxStale = 60 * 60 * 24 * 28 // read from cache for 4 weeks
            originalResponse.newBuilder()
                    .header("Cache-Control", "private, max-age=$maxStale")
                    .build()
        }
    }

    private val service: CoinDeskAPI

    init {
        val httpCacheDirectory = File(context.cacheDir, "responses")
        // 10 * 1024 * 1024 bytes, that is 10,485,760, kept in the responses folder under the app
        // cache directory.
        val cacheSize = (10 * 1024 * 1024).toLong()
        val cache = Cache(httpCacheDirectory, cacheSize)
        val okHttpClient = OkHttpClient.Builder()
        okHttpClient.cache(cache)
        // Added as a network interceptor, so it runs on responses coming from the server, before
        // they are written to the cache.
        okHttpClient.networkInterceptors().add(rewriteCacheControlInterceptor)

        val retrofit = Retrofit
                .Builder()
                .baseUrl(COIN_DESK_API)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient.build()).build()

        service = retrofit.create(CoinDeskAPI::class.java)
    }

    fun getPosts(): Observable<List<CoinDeskPost>> = service.getPosts()
}
