/*
 * Supplies the rows of a currency picker list. Each row holder is built from an inflated layout
 * and the first consumer that the adapter's listener returns for the row's view type. That
 * consumer is cast to a Currency consumer. The listener has to be set before any row is created,
 * because it is unwrapped with !! and a null value throws.
 */
package com.jalnero.wallet.ui.currencies.picker.adapter

import android.content.Context
import android.view.ViewGroup

import com.jalnero.wallet.data.http.coinmarketcap.Currency
import com.jalnero.wallet.ui.common.adapter.IAdapterListener
import com.jalnero.wallet.ui.common.adapter.RecyclerViewAdapter
import com.jalnero.wallet.ui.common.viewholder.ViewHolder
import com.jalnero.wallet.ui.currencies.adapter.CurrencyPickerViewHolder

import io.reactivex.functions.Consumer

import javax.inject.Inject

class CurrencyPickerAdapter @Inject constructor(context: Context) : RecyclerViewAdapter<Currency>(context) {

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder<Currency> =
            CurrencyPickerViewHolder(inflater.inflate(CurrencyPickerViewHolder.layout, parent, false),
                    listener!!.getCallbackForView(viewType)[0] as Consumer<Currency>)

    class CurrencyPickerAdapterListener(
            val onCurrencyPicked: Consumer<Currency>) : IAdapterListener {

        // Every view type gets the same picked callback, wrapped in a one-element array so the
        // adapter can read it at index 0.
        override fun getCallbackForView(viewType: Int): Array<Consumer<Any>> = arrayOf(onCurrencyPicked as Consumer<Any>)
    }

}
