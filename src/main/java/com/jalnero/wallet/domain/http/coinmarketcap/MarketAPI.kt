/*
 * Retrofit description of the CoinMarketCap ticker endpoint; a bare call asks for 300 currencies
 * priced in USD.
 */
package com.jalnero.wallet.domain.http.coinmarketcap

import com.jalnero.wallet.data.http.coinmarketcap.Currency
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

internal interface MarketAPI {
    @GET("ticker/")
    fun getCurrencies(@Query("limit") limit: Int = 300,
                      @Query("convert") convert: String = "USD"): Observable<List<Currency>>
}
