/*
 * Supplies the rows of a fiat currency picker list. Each row holder is built from an inflated
 * layout and the first consumer that the adapter's listener returns for the row's view type. That
 * consumer is cast to a FiatCurrency consumer. The listener has to be set before any row is
 * created, since it is unwrapped with !! and a null value throws.
 */
package com.jalnero.wallet.ui.currencies.picker.adapter

import android.content.Context
import android.view.ViewGroup

import com.jalnero.wallet.data.fiat.FiatCurrency
import com.jalnero.wallet.ui.common.adapter.IAdapterListener
import com.jalnero.wallet.ui.common.adapter.RecyclerViewAdapter
import com.jalnero.wallet.ui.common.viewholder.ViewHolder
import com.jalnero.wallet.ui.currencies.adapter.FiatPickerViewHolder

import io.reactivex.functions.Consumer

import javax.inject.Inject

class FiatPickerAdapter @Inject constructor(context: Context) : RecyclerViewAdapter<FiatCurrency>(context) {

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder<FiatCurrency> =
            FiatPickerViewHolder(inflater.inflate(FiatPickerViewHolder.layout, parent, false),
                    listener!!.getCallbackForView(viewType)[0] as Consumer<FiatCurrency>)

    class FiatPickerAdapterListener(
            val onFiatCurrencyPicked: Consumer<FiatCurrency>) : IAdapterListener {

        // Every view type gets the same picked callback, wrapped in a one-element array so the
        // adapter reads it at index 0.
        override fun getCallbackForView(viewType: Int): Array<Consumer<Any>> = arrayOf(onFiatCurrencyPicked as Consumer<Any>)
    }

}
