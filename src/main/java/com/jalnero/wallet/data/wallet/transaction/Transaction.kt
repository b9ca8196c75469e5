/*
 * Records a purchase of a quantity of a Currency, paid with an amount of a FiatCurrency. Realm
 * stores it under its id, and it can be sent between components as a Parcel. The parcel
 * constructor reads the fields in the order writeToParcel writes them and passes them to the full
 * constructor.
 */
package com.jalnero.wallet.data.wallet.transaction

import android.os.Parcel
import android.os.Parcelable

import com.jalnero.wallet.data.fiat.FiatCurrency
import com.jalnero.wallet.data.http.coinmarketcap.Currency

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Transaction() : RealmObject(), Parcelable {
    @PrimaryKey var id: Long = 0L
    var currencyBought: Currency = Currency()
    var quantity: Float = 0.0f
    var spentAmount : Float = 0.0f
    var spentCurrency: FiatCurrency = FiatCurrency()

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Transaction> = object : Parcelable.Creator<Transaction> {
            override fun createFromParcel(source: Parcel): Transaction = Transaction(source)

            override fun newArray(size: Int): Array<Transaction?> = arrayOfNulls(size)
        }
    }

    constructor(id: Long, currencyBought: Currency, quantity: Float, spentAmount: Float, spentCurrency : FiatCurrency) : this() {
        this.id = id
        this.currencyBought = currencyBought
        this.quantity = quantity
        this.spentAmount = spentAmount
        this.spentCurrency = spentCurrency
    }

    /**
     * Copies each field value; currencyBought and spentCurrency are references, so the copy shares
     * those objects with the source.
     */
    constructor(transaction : Transaction) : this() {
        this.id = transaction.id
        this.currencyBought = transaction.currencyBought
        this.quantity = transaction.quantity
        this.spentAmount = transaction.spentAmount
        this.spentCurrency = transaction.spentCurrency
    }

    constructor(parcel : Parcel) : this(
        parcel.readLong(),
        parcel.readParcelable<Currency>(Currency::class.java.classLoader),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readParcelable<FiatCurrency>(FiatCurrency::class.java.classLoader)){
    }

    /**
     * Nested objects go through writeParcelable, and the parcel constructor reads them back with
     * each class's own class loader.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeParcelable(currencyBought, 0)
        dest.writeFloat(quantity)
        dest.writeFloat(spentAmount)
        dest.writeParcelable(spentCurrency, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * For example, quantity 1.5, name Bitcoin, symbol $ and spentAmount 300.0 give "1.5 Bitcoin
     * for $ 300.0".
     */
    override fun toString() : String {
        return "$quantity " + currencyBought.name + " for ${this.spentCurrency.symbol} " + "${this.spentAmount}"
    }
}
