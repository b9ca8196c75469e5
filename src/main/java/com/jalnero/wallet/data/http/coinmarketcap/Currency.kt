/*
 * Holds one coin's ticker values, all as text. Gson fills the fields from the ticker's JSON keys,
 * and Realm stores each coin under its id. Parcelable lets a coin travel in a Bundle or Intent.
 * update copies a fresh ticker entry onto a stored one and leaves its key alone. The parcel
 * constructor and writeToParcel must list the fields in the same order, since a Parcel holds
 * values by position, not by name.
 */
package com.jalnero.wallet.data.http.coinmarketcap

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * A coin of the market ticker. Every value is kept as the ticker's text, as in
 * CurrencyRealmProxyInterface.
 */
open class Currency() : RealmObject(), Parcelable {
    /**
     * The Realm primary key; update never changes it, so a stored row keeps its identity when new
     * prices arrive.
     */
    @PrimaryKey
    @SerializedName("id")
    var id: String? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("symbol")
    var symbol: String? = null

    /**
     * rank and priceUsd are non-null and default to "0". The parcel constructor assigns
     * readString() to them, so it throws if the parcel holds null at their place.
     */
    @SerializedName("rank")
    var rank: String = "0"

    @SerializedName("price_usd")
    var priceUsd: String = "0"

    @SerializedName("price_btc")
    var priceBtc: String? = null

    @SerializedName("24h_volume_usd")
    var dayVolumeUsd: String? = null

    @SerializedName("market_cap_usd")
    var marketCapUsd: String? = null

    @SerializedName("available_supply")
    var availableSupply: String? = null

    @SerializedName("total_supply")
    var totalSupply: String? = null

    @SerializedName("percent_change_1h")
    var percentChangeHour: String? = null

    @SerializedName("percent_change_24h")
    var percentChangeDay: String? = null

    @SerializedName("percent_change_7d")
    var percentChangeWeek: String? = null

    @SerializedName("last_updated")
    var lastUpdated: String? = null

    /**
     * Derived from id on each read, e.g. id "bitcoin" gives a path ending in bitcoin.png. It has
     * no backing field, so it is not one of the stored or parsed fields.
     */
    val iconUrl: String
        get() = "https://files.coinmarketcap.com/static/img/coins/64x64/$id.png"

    /**
     * A case-insensitive substring test on name or symbol, with null taken as empty. An empty
     * query matches every coin, and "xrp" can match through the symbol alone.
     */
    fun match(query: String): Boolean =
            name.orEmpty().contains(query, true) || symbol.orEmpty().contains(query, true)

    /**
     * Takes over the other currency's market values; the id stays.
     */
    fun update(currency: Currency) {
        name = currency.name
        symbol = currency.symbol
        rank = currency.rank
        priceUsd = currency.priceUsd
        priceBtc = currency.priceBtc
        dayVolumeUsd = currency.dayVolumeUsd
        marketCapUsd = currency.marketCapUsd
        availableSupply = currency.availableSupply
        totalSupply = currency.totalSupply
        percentChangeHour = currency.percentChangeHour
        percentChangeDay = currency.percentChangeDay
        percentChangeWeek = currency.percentChangeWeek
        lastUpdated = currency.lastUpdated
    }

    /**
     * Runs after this(), so the defaults exist first; then every field, id included, is
     * overwritten from the parcel.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        name = parcel.readString()
        symbol = parcel.readString()
        rank = parcel.readString()
        priceUsd = parcel.readString()
        priceBtc = parcel.readString()
        dayVolumeUsd = parcel.readString()
        marketCapUsd = parcel.readString()
        availableSupply = parcel.readString()
        totalSupply = parcel.readString()
        percentChangeHour = parcel.readString()
        percentChangeDay = parcel.readString()
        percentChangeWeek = parcel.readString()
        lastUpdated = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeString(id)
            writeString(name)
            writeString(symbol)
            writeString(rank)
            writeString(priceUsd)
            writeString(priceBtc)
            writeString(dayVolumeUsd)
            writeString(marketCapUsd)
            writeString(availableSupply)
            writeString(totalSupply)
            writeString(percentChangeHour)
            writeString(percentChangeDay)
            writeString(percentChangeWeek)
            writeString(lastUpdated)
        }
    }

    /**
     * 0, since the parcel holds only strings and no file descriptors.
     */
    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Currency> = object : Parcelable.Creator<Currency> {
            override fun createFromParcel(parcel: Parcel): Currency = Currency(parcel)

            override fun newArray(size: Int): Array<Currency?> = arrayOfNulls(size)
        }
    }
}
