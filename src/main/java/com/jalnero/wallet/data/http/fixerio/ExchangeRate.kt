/*
 * Holds one exchange rate as a Realm object keyed by its name, with rate defaulting to 1.0, and
 * lets it be passed between Android components through a Parcel by way of the CREATOR below.
 */
package com.jalnero.wallet.data.http.fixerio

import android.os.Parcel
import android.os.Parcelable

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class ExchangeRate() : RealmObject(), Parcelable {
    @PrimaryKey var name : String = ""
    var rate : Double = 1.0
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ExchangeRate> = object : Parcelable.Creator<ExchangeRate> {
            override fun createFromParcel(source: Parcel): ExchangeRate = ExchangeRate(source)

            override fun newArray(size: Int): Array<ExchangeRate?> = arrayOfNulls(size)
        }
    }

    constructor(name : String, rate : Double) : this() {
        this.name = name
        this.rate = rate
    }

    /**
     * Reads name then rate, the same order writeToParcel writes them, so the two methods must be
     * changed together.
     */
    constructor(from: Parcel) : this() {
        name = from.readString()
        rate = from.readDouble()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeDouble(rate)
    }

    override fun describeContents(): Int {
        return 0
    }
}
