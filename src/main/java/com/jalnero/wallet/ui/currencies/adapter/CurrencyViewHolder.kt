/*
 * Shows one Currency as a ranked list row. The USD price is converted into the FiatCurrency that
 * was fixed when the holder was built. The 24-hour change is coloured by its sign, and a click
 * passes the currency to the optional action.
 */
package com.jalnero.wallet.ui.currencies.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import com.bumptech.glide.Glide
import com.jalnero.wallet.R
import com.jalnero.wallet.data.fiat.FiatCurrency
import com.jalnero.wallet.data.http.coinmarketcap.Currency
import com.jalnero.wallet.extension.formatBigNumber
import com.jalnero.wallet.ui.common.viewholder.ViewHolder
import io.reactivex.functions.Consumer

class CurrencyViewHolder(view: View, private val toCurrency: FiatCurrency, private val action: Consumer<Currency>?) : ViewHolder<Currency>(view) {
    @BindView(R.id.icon) lateinit var icon: ImageView
    @BindView(R.id.rank) lateinit var rank: TextView
    @BindView(R.id.name) lateinit var name: TextView
    @BindView(R.id.value) lateinit var value: TextView
    @BindView(R.id.percent_change_24h) lateinit var percentChange24h: TextView

    companion object {
        val layout = R.layout.item_currency
    }

    override fun show(currency: Currency) {
        Glide.with(context).load(currency.iconUrl).into(icon)
        rank.text = currency.rank
        name.text = currency.name
        // Multiplies the USD price by the fiat rate before formatting. For example, a price of 2.5
        // at a rate of 0.9 gives 2.25, and that text goes through formatBigNumber. Two spaces
        // separate the symbol from the number.
        value.text = "${toCurrency.symbol}  ${(currency.priceUsd.toDouble() * toCurrency.usdExchangeRate).toString().formatBigNumber()}"
        percentChange24h.text = "${currency.percentChangeDay}%"
        // A null change is treated as 0 and shown green. Any negative value is shown red.
        if ((currency.percentChangeDay?.toFloat() ?: 0f) >= 0f) {
            percentChange24h.setTextColor(context.resources.getColor(R.color.green))
        } else {
            percentChange24h.setTextColor(context.resources.getColor(R.color.red))
        }
        // Rebinding replaces the previous listener, so clicks always carry the item bound last.
        itemView.setOnClickListener {
            action?.accept(currency)
        }
    }
}
