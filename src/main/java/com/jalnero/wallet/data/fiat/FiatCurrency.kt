/*
 * Stores a fiat currency as a Realm object keyed by its currency code, with a rate relative to USD
 * that starts at 1.0 and is replaced by updateExchangeRate from a fetched rate list. The companion
 * holds the fixed list of supported codes, turns it into fresh instances through availableFiat,
 * and supplies USD as the default. A parcel carries only the code, so a currency read back from a
 * parcel has rate 1.0 until it is updated again.
 */
package com.jalnero.wallet.data.fiat

import android.os.Parcel
import android.os.Parcelable
import com.jalnero.wallet.data.http.fixerio.ExchangeRate
import io.reactivex.Observable
import io.reactivex.Single
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Currency

@Suppress("unused")
open class FiatCurrency() : RealmObject(), Parcelable {

    @PrimaryKey
    var name: String? = null
    /**
     * USD itself keeps 1.0, and so does any currency for which no matching rate has arrived yet.
     */
    var usdExchangeRate: Double = 1.0

    // The stored value is ignored; the symbol is always derived from the currency code
    var symbol: String? = null
        get() = name?.let { Currency.getInstance(it).symbol }

    constructor(name: String, usdExchangeRate: Double = 1.0) : this() {
        this.name = name
        this.usdExchangeRate = usdExchangeRate
    }

    fun updateExchangeRate(exchangeRate: List<ExchangeRate>) {
        // Only the first entry whose name equals this code is used; with no match, or an empty
        // list, the current rate is left as it was.
        exchangeRate.firstOrNull { it.name == this.name }?.let {
            usdExchangeRate = it.rate
        }
    }

    /**
     * Only the code is restored, so the rate falls back to its 1.0 default even if it was updated
     * before parcelling.
     */
    constructor(parcel: Parcel) : this() {
        name = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FiatCurrency> = object : Parcelable.Creator<FiatCurrency> {
            override fun createFromParcel(parcel: Parcel): FiatCurrency {
                return FiatCurrency(parcel)
            }

            override fun newArray(size: Int): Array<FiatCurrency?> {
                return arrayOfNulls(size)
            }
        }

        @JvmField
        val fiatCurrency = arrayOf(
                "USD", "EUR", "GBP", "RUB", "JPY", "AUD", "BRL", "CAD", "CHF", "CNY", "CZK", "DKK", "HKD",
                "HUF", "IDR", "ILS", "INR", "KRW", "MXN", "MYR", "NOK", "NZD", "PHP", "PLN", "SEK", "SGD", "THB",
                "TRY", "ZAR")

        val availableFiat: Single<List<FiatCurrency>>
            get() = Observable.fromArray(*fiatCurrency)
                    .map { FiatCurrency(it) }
                    .toList()

        @JvmStatic
        fun defaultCurrency(): FiatCurrency {
            return FiatCurrency("USD")
        }

    }
}
