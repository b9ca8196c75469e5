/*
 * Fetches exchange rates for one base currency and turns the JSON reply into a list of
 * ExchangeRate values. The init block builds one Retrofit service, and getExchangeRate calls it
 * and parses the body by hand inside an Rx map.
 */
package com.jalnero.wallet.domain.http.fixerio

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.jalnero.wallet.data.http.fixerio.ExchangeRate
import com.orhanobut.logger.Logger
import io.reactivex.Observable
import javax.inject.Inject
import okhttp3.OkHttpClient
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class FixerIOClient @Inject constructor() {

    /**
     * Read once per instance, so setting this system property before construction points the
     * client at another server.
     */
    private val FIXER_IO_API = System.getProperty("wallet.fixerio.api", "https://api.fixer.io/")

    private val service: FixerIOAPI

    init {
        val okHttpClient = OkHttpClient.Builder()
        val retrofit = Retrofit.Builder()
                .baseUrl(FIXER_IO_API)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient.build())
                .build()
        service = retrofit.create(FixerIOAPI::class.java)
    }

    fun getExchangeRate(base: String = "USD"): Observable<List<ExchangeRate>> {
        return service.getExchangeRate(base)
                .map {
                    val exchangeRates = mutableListOf<ExchangeRate>()
                    try {
                        // A response body can be read only once, so it is turned into a string a
                        // single time and parsed from that.
                        val bodyString = it.string()
                        val jsonObject = JSONObject(bodyString)
                        val rates = jsonObject.optJSONObject("rates")
                        val keys = rates.keys()

                        // Each key of the rates object becomes one entry, e.g. rates {"EUR":0.9}
                        // yields a single ExchangeRate("EUR", 0.9), in the order the keys iterator
                        // gives.
                        while (keys.hasNext()) {
                            val code = keys.next()
                            exchangeRates.add(ExchangeRate(code, rates.getDouble(code)))
                        }
                    } catch (e: Exception) {
                        Logger.e("Error while getting exchange rate: " + e.message)
                        e.printStackTrace()
                        // After logging, the exception is rethrown so the map fails and the
                        // subscriber receives it through onError.
                        throw e
                    }

                    exchangeRates
                }
    }

}
