/*
 * Shows a FiatCurrency's symbol and name in a picker row. A click on the row passes that currency
 * to the optional consumer.
 */
package com.jalnero.wallet.ui.currencies.adapter

import android.view.View
import android.widget.TextView
import butterknife.BindView
import com.jalnero.wallet.R
import com.jalnero.wallet.data.fiat.FiatCurrency
import com.jalnero.wallet.ui.common.viewholder.ViewHolder
import io.reactivex.functions.Consumer

class FiatPickerViewHolder(
    view: View,
    private val consumer: Consumer<FiatCurrency>?
) : ViewHolder<FiatCurrency>(view) {

    @BindView(R.id.symbol) lateinit var symbol: TextView
    @BindView(R.id.name) lateinit var name: TextView

    companion object {
        val layout = R.layout.item_fiat_currency_picker
    }

    override fun show(fiatCurrency: FiatCurrency) {
        symbol.text = fiatCurrency.symbol
        name.text = fiatCurrency.name
        // Set on each show so that a recycled row reports its current currency. With a null
        // consumer, clicks do nothing.
        itemView.setOnClickListener {
            consumer?.accept(fiatCurrency)
        }
    }
}
