/*
 * Shows one Currency in a picker row with its icon, name, USD price and 24-hour change. The change
 * is coloured green or red by its sign. A click hands the shown currency to the optional consumer.
 */
package com.jalnero.wallet.ui.currencies.adapter

import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import com.bumptech.glide.Glide
import com.jalnero.wallet.R
import com.jalnero.wallet.data.http.coinmarketcap.Currency
import com.jalnero.wallet.ui.common.viewholder.ViewHolder
import io.reactivex.functions.Consumer
import android.view.View

class CurrencyPickerViewHolder(view: View, private val consumer: Consumer<Currency>?) : ViewHolder<Currency>(view) {
    @BindView(R.id.icon) lateinit var icon: ImageView
    @BindView(R.id.name) lateinit var name: TextView
    @BindView(R.id.value) lateinit var value: TextView
    @BindView(R.id.percent_change_24h) lateinit var percentChange24h: TextView

    companion object {
        val layout = R.layout.item_currency_picker
    }

    override fun show(currency: Currency) {
        Glide.with(context).load(currency.iconUrl).into(icon)
        name.text = currency.name
        // The price is always shown in USD, unconverted, with a literal dollar sign.
        // CurrencyViewHolder converts it instead.
        value.text = "$ ${currency.priceUsd}"
        percentChange24h.text = "${currency.percentChangeDay}%"
        // A null change counts as 0 and so turns green. For example, -1.5 turns red, and 0 or 3.2
        // turns green.
        if ((currency.percentChangeDay?.toFloat() ?: 0f) >= 0f) {
            percentChange24h.setTextColor(context.resources.getColor(R.color.green))
        } else {
            percentChange24h.setTextColor(context.resources.getColor(R.color.red))
        }
        // The listener is reset on every show, so a recycled row reports the currency it now
        // shows, not an earlier one.
        itemView.setOnClickListener {
            consumer?.accept(currency)
        }
    }
}
