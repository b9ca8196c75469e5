/*
 * Turns a list of Currency items into rows built by CurrencyViewHolder, with each price converted
 * into the fiat currency held in toCurrency. Listener wraps one click consumer in the array that
 * the base adapter asks for per view type. onCreateViewHolder inflates the row, takes element 0 of
 * that array, and passes it with toCurrency into each new holder.
 */
package com.jalnero.wallet.ui.currencies.adapter

import android.content.Context
import android.view.ViewGroup
import com.jalnero.wallet.data.fiat.FiatCurrency
import com.jalnero.wallet.data.http.coinmarketcap.Currency
import com.jalnero.wallet.domain.preference.AppPreferences
import com.jalnero.wallet.ui.common.adapter.IAdapterListener
import com.jalnero.wallet.ui.common.adapter.RecyclerViewAdapter
import com.jalnero.wallet.ui.common.viewholder.ViewHolder
import io.reactivex.functions.Consumer
import javax.inject.Inject

class CurrencyAdapter @Inject constructor(
    context: Context,
    appPreferences: AppPreferences
) : RecyclerViewAdapter<Currency>(context) {

    /**
     * Starts from the stored default. Each holder gets its own copy at creation, so a later change
     * reaches only holders created afterwards.
     */
    var toCurrency: FiatCurrency = appPreferences.defaultCurrency

    data class Listener(private val onCurrencyClicked: Consumer<Currency>) : IAdapterListener {
        /**
         * The cast to Consumer<Any> is unchecked because of type erasure. It works at runtime only
         * because the holder passes a Currency back.
         */
        override fun getCallbackForView(viewType: Int): Array<Consumer<Any>> {
            return arrayOf(
                onCurrencyClicked as Consumer<Any>
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder<Currency> {
        val view = inflater.inflate(CurrencyViewHolder.layout, parent, false)
        // The listener may be null. The safe calls then give the holder a null consumer, and its
        // row ignores clicks.
        val callback = listener?.getCallbackForView(viewType)
        return CurrencyViewHolder(
            view,
            toCurrency,
            callback?.get(0) as? Consumer<Currency>
        )
    }


}
