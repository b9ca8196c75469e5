/*
 * Fetches CoinMarketCap ticker data as an RxJava2 observable of Gson-parsed currencies, from a
 * base URL that the wallet.market.api system property can replace.
 */
package com.jalnero.wallet.domain.http.coinmarketcap

import android.content.Context
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.jalnero.wallet.data.http.coinmarketcap.Currency
import io.reactivex.Observable
import javax.inject.Inject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class MarketClient @Inject constructor(private val context: Context) {

    private val MARKET_API = System.getProperty("wallet.market.api", "https://api.coinmarketcap.com/v1/")
    private val service: MarketAPI

    init {
        // No OkHttp client is passed, so Retrofit builds a default one without the disk cache that
        // CoinDeskClient sets up.
        val retrofit = Retrofit
                .Builder()
                .baseUrl(MARKET_API)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()

        service = retrofit.create(MarketAPI::class.java)
    }

    /**
     * Defaults to EUR rather than the interface's USD, while the limit stays at 300.
     */
    fun getCurrencies(convert: String = "EUR"): Observable<List<Currency>>
            = service.getCurrencies(convert = convert)
}
