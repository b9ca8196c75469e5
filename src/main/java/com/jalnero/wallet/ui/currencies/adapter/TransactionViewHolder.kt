/*
 * Fills one list row from a Transaction, showing the bought currency's icon and name, the
 * quantity, the amount spent and a computed current value, plus a percentage change from
 * TransactionManager coloured by sign. Money amounts are prefixed with the spent currency's
 * symbol. Row clicks and long clicks are passed back to the two injected consumers.
 */
package com.jalnero.wallet.ui.currencies.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import butterknife.BindView

import com.bumptech.glide.Glide
import com.jalnero.wallet.R
import com.jalnero.wallet.data.common.round
import com.jalnero.wallet.data.wallet.transaction.Transaction
import com.jalnero.wallet.domain.transaction.TransactionManager
import com.jalnero.wallet.extension.formatBigNumber
import com.jalnero.wallet.ui.common.viewholder.ViewHolder

import io.reactivex.functions.Consumer

class TransactionViewHolder
(view: View, private val onTransactionClick: Consumer<Transaction>, private val onTransactionLongClick: Consumer<Transaction>) :
        ViewHolder<Transaction>(view) {

    @BindView(R.id.icon)
    lateinit var icon: ImageView

    @BindView(R.id.name)
    lateinit var name: TextView

    @BindView(R.id.quantity)
    lateinit var quantity: TextView

    @BindView(R.id.value)
    lateinit var value: TextView

    @BindView(R.id.percentage_change)
    lateinit var percentageChange: TextView

    @BindView(R.id.current_value)
    lateinit var currentValueTextView: TextView

    @BindView(R.id.bough_value)
    lateinit var boughtValueTextView: TextView

    @BindView(R.id.spent_amount)
    lateinit var spentAmount: TextView


    override fun show(transaction: Transaction) {
        Glide.with(context).load(transaction.currencyBought.iconUrl).into(icon)

        val fiatSymbol = transaction.spentCurrency.symbol

        name.text = transaction.currencyBought.name

        quantity.text = transaction.quantity.toString()

        val usdValue = transaction.currencyBought.priceUsd.toFloat() * transaction.quantity * transaction.spentCurrency.usdExchangeRate

        val percentage = TransactionManager.percentageChange(transaction)
        percentageChange.text = percentage.toString().formatBigNumber() + "%"

        // A change of exactly zero is counted with gains and shown green.
        if (percentage >= 0) {
            percentageChange.setTextColor(context.resources.getColor(R.color.green))
        } else {
            percentageChange.setTextColor(context.resources.getColor(R.color.red))
        }

        spentAmount.text = fiatSymbol + " " + transaction.spentAmount.toString().formatBigNumber()
        value.text = fiatSymbol + " " + usdValue.round().toString().formatBigNumber()

        // Listeners are set again on every show, so a reused row reports the transaction it
        // currently displays.
        itemView.setOnClickListener {
            onTransactionClick.accept(transaction)
        }

        itemView.setOnLongClickListener {
            onTransactionLongClick.accept(transaction)
            // Returning true consumes the long press, so a normal click does not also fire.
            true
        }
    }

    companion object {
        val layout = R.layout.item_transaction
    }
}
