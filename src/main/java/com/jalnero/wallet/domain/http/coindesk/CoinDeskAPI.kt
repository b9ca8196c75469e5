/*
 * Retrofit description of the CoinDesk posts endpoint; a bare call asks for position 0 and ten
 * posts.
 */
package com.jalnero.wallet.domain.http.coindesk

import com.jalnero.wallet.data.http.coindesk.CoinDeskPost
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

internal interface CoinDeskAPI {
    @GET("mapi/posts.json")
    fun getPosts(@Query("pos") page: Int = 0,
                 @Query("numposts") pageLength: Int = 10): Observable<List<CoinDeskPost>>

}
