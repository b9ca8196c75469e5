/*
 * Declares the Retrofit endpoint that fetches the latest rates for a given base currency as a raw
 * response body.
 */
package com.jalnero.wallet.domain.http.fixerio

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Query

interface FixerIOAPI {

    @GET("latest")
    fun getExchangeRate(@Query("base") base: String): Observable<ResponseBody>
}
