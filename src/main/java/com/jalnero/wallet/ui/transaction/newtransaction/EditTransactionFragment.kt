/*
 * A bottom-sheet dialog for editing a saved transaction. It reads a Transaction from its arguments
 * and fills the form with the bought currency, quantity, spent amount and spent fiat currency.
 * Every quantity or amount change, and every currency pick, recomputes the displayed prices. The
 * pickers write their choice straight into the held transaction. The confirm button parses both
 * fields into that same object, saves it through realmClient, returns it as the result and
 * dismisses. setupDialog must run before anything else, because it binds the views, injects
 * dependencies and loads the transaction that every other method reads.
 */
package com.jalnero.wallet.ui.transaction.newtransaction

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.bumptech.glide.Glide
import com.jalnero.wallet.R
import com.jalnero.wallet.data.common.RealmClient
import com.jalnero.wallet.data.common.round
import com.jalnero.wallet.data.fiat.FiatCurrency
import com.jalnero.wallet.data.http.coinmarketcap.Currency
import com.jalnero.wallet.data.wallet.transaction.Transaction
import com.jalnero.wallet.domain.preference.AppPreferences
import com.jalnero.wallet.extension.formatBigNumber
import com.jalnero.wallet.ui.common.DrawableUtils
import com.jalnero.wallet.ui.common.viewholder.ViewHelper
import com.jalnero.wallet.ui.transaction.TransactionBottomFragment

import com.orhanobut.logger.Logger

import javax.inject.Inject

class EditTransactionFragment : TransactionBottomFragment() {

    @Inject
    lateinit var appPreferences: AppPreferences

    @Inject
    lateinit var realmClient: RealmClient

    @BindView(R.id.new_transaction_bought_price)
    lateinit var boughtAt: TextView
    @BindView(R.id.new_transaction_choose_currency)
    lateinit var chooseCurrencyTextView: TextView
    @BindView(R.id.new_transaction_choose_currency_icon)
    lateinit var chooseCurrencyIcon: ImageView
    @BindView(R.id.new_transaction_choose_currency_current_price)
    lateinit var currentValue: TextView
    @BindView(R.id.currency_info)
    lateinit var currencyInfo: ImageView

    @BindView(R.id.cta_label)
    lateinit var ctaLabel: TextView
    @BindView(R.id.cta_icon)
    lateinit var ctaIcon: ImageView

    @BindView(R.id.new_transaction_incoming_quantity)
    lateinit var incomingQuantityEditText: EditText
    @BindView(R.id.new_transaction_spent_money)
    lateinit var spentMoneyEditText: EditText
    @BindView(R.id.new_transaction_spent_currency)
    lateinit var spentCurrencyTextView: TextView

    /**
     * Assigned once in setupDialog and then changed in place by the pickers and the confirm
     * handler, so the object passed back as the result carries every edit.
     */
    private lateinit var transaction: Transaction

    private lateinit var contentView: View

    companion object {

        private val EXTRA_TRANSACTION = "extra_transaction"

        /**
         * The transaction travels as a Parcelable argument under EXTRA_TRANSACTION, and
         * setupDialog reads it back under the same key; that read uses !!, so an instance built
         * without this factory crashes there.
         */
        fun newInstance(transaction: Transaction): EditTransactionFragment {
            val fragment = EditTransactionFragment()
            val bundle = Bundle()
            bundle.putParcelable(EXTRA_TRANSACTION, transaction)
            fragment.arguments = bundle
            return fragment
        }

    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)

        contentView = View.inflate(context!!, R.layout.fragment_new_transaction, null)
        dialog.setContentView(contentView)

        (contentView.parent as View)
                .setBackgroundColor(resources.getColor(android.R.color.transparent))
        // Binding has to come before any @BindView field is touched below. The safe call means
        // injection happens only when component is non-null.
        ButterKnife.bind(this, contentView)
        component?.inject(this)

        transaction = arguments!!.getParcelable<Transaction>(EXTRA_TRANSACTION)
        chooseCurrencyTextView.text = transaction.currencyBought.name

        // Both fields are filled before setupTextChangeListener runs, so no watcher fires here;
        // that is why displayValueAtBoughtTime is called explicitly afterwards.
        incomingQuantityEditText.setText(transaction.quantity.toString(), TextView.BufferType.EDITABLE)
        spentMoneyEditText.setText(transaction.spentAmount.toString(), TextView.BufferType.EDITABLE)
        spentCurrencyTextView.text = transaction.spentCurrency.name

        updateCurrencyUI()
        setupTextChangeListener()
        displayValueAtBoughtTime()

        ctaLabel.text = getString(R.string.update_transaction)
        ctaIcon.setImageDrawable(DrawableUtils.tintDrawable(context!!, R.drawable.ic_done_white_24dp))
    }

    private fun updateCurrencyUI() {
        currencyInfo.visibility = View.VISIBLE

        Glide.with(context!!).load(transaction.currencyBought.iconUrl).into(chooseCurrencyIcon)
    }

    @OnClick(R.id.currency_info,
            R.id.new_transaction_choose_currency_icon,
            R.id.new_transaction_choose_currency_current_price)
    internal fun onInfoClick() {
        // Subscribing only starts the navigation to the currency detail screen; whatever the
        // stream emits is ignored.
        navigator.goToDetailCurrency(this, transaction.currencyBought).subscribe()
    }

    @OnClick(R.id.new_transaction_cta)
    internal fun onNewTransactionClicked() {
        // Commas are swapped for dots, so "0,5" parses as 0.5. An empty quantity shows
        // choose_a_valid_quantity, and an empty amount shows choose_a_valid_amount. Text that
        // toFloat rejects, such as ".", throws instead and lands in the catch, which reports
        // failure and closes the dialog.
        try {
            incomingQuantityEditText.text?.toString()?.replace(",", ".")
                    ?.takeIf { !TextUtils.isEmpty(it) }?.let {
                        // The quantity is written to the held transaction before the amount is
                        // checked, so an empty amount still leaves the new quantity on the object.
                        transaction.quantity = it.toFloat()
                        spentMoneyEditText.text?.toString()?.replace(",", ".")
                                ?.takeIf { !TextUtils.isEmpty(it) }?.let {
                                    transaction.spentAmount = it.toFloat()
                                    // The record is saved before the result is sent, so the
                                    // receiver gets the same values that were just stored.
                                    realmClient.updateTransaction(transaction)

                                    val intent = Intent()
                                    // The edited transaction is returned under the "result" key,
                                    // the same key the pickers read their selections from.
                                    intent.putExtra("result", transaction)
                                    navigator.sendSuccess(this, intent)
                                    dismiss()
                                } ?: ViewHelper.snackBar(contentView, R.string.choose_a_valid_amount)
                    } ?: ViewHelper.snackBar(contentView, R.string.choose_a_valid_quantity)
        } catch (exception: Exception) {
            navigator.sendFailure(this, null)
            dismiss()
        }
    }

    @OnClick(R.id.new_transaction_choose_currency)
    internal fun onChooseCurrencyClicked() {
        // A result with no data, or without a Currency under "result", leaves the transaction and
        // the view unchanged; errors from the picker are only logged.
        navigator.goToSelectCurrency(this)
                .subscribe({ result ->
                    val extras = result.data
                    if (extras != null) {
                        val currency = extras.getParcelableExtra<Currency>("result")
                        currency?.let {
                            transaction.currencyBought = it
                            chooseCurrencyTextView.text = it.name
                            updateCurrencyUI()
                            displayValueAtBoughtTime()
                        }
                    }
                }, { e -> Logger.e("Error while picking currency: " + e.message) })
    }

    @OnClick(R.id.new_transaction_spent_currency)
    internal fun onSpentCurrencyClicked() {
        // Same flow as the crypto picker, but it replaces spentCurrency, which changes the fiat
        // symbol and the exchange rate used for both price labels.
        navigator.goToSelectFiatCurrency(this)
                .subscribe({ result ->
                    val extras = result.data
                    if (extras != null) {
                        val currency = extras.getParcelableExtra<FiatCurrency>("result")
                        currency?.let {
                            transaction.spentCurrency = it
                            spentCurrencyTextView.text = it.name
                            displayValueAtBoughtTime()
                        }
                    }
                }, { e -> Logger.e("Error while picking currency: " + e.message) })
    }

    private fun setupTextChangeListener() {
        // Both watchers react to every edit, so the average price tracks each keystroke rather
        // than waiting for confirmation.
        incomingQuantityEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                displayValueAtBoughtTime()
            }
        })
        spentMoneyEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                displayValueAtBoughtTime()
            }
        })
    }

    private fun displayValueAtBoughtTime() {
        // While the user is typing, partial input like "." makes toFloat throw, and the empty
        // catch swallows it. boughtAt then keeps its old text, while currentValue may already have
        // been refreshed.
        try {
            val fiatSymbol = transaction.spentCurrency.symbol
            val currencySymbol = transaction.currencyBought.symbol
            // The USD price is scaled by the fiat rate. For example, priceUsd 100 with
            // usdExchangeRate 0.9 gives 90.0 fiat per coin.
            val currentValuePrice = transaction.currencyBought.priceUsd.toDouble() * transaction.spentCurrency.usdExchangeRate
            currentValue.text = "$fiatSymbol ${currentValuePrice.toString().formatBigNumber()}/$currencySymbol"

            // Empty or missing text counts as 0, which the check below treats as "no average".
            val quantity = incomingQuantityEditText.text?.toString()?.replace(",", ".")
                    ?.takeIf { !TextUtils.isEmpty(it) }?.toFloat() ?: 0f
            val spent = spentMoneyEditText.text?.toString()?.replace(",", ".")
                    ?.takeIf { !TextUtils.isEmpty(it) }?.toFloat() ?: 0f

            // Any zero or negative input clears the label, which also keeps the division below
            // from running with a zero quantity.
            if (quantity <= 0f || spent <= 0f) {
                boughtAt.text = ""
                return
            } else {
                // The average buy price is spent per unit: 300 spent on quantity 2 gives 150 per
                // coin before rounding.
                val avgBuy = spent / quantity
                boughtAt.text = "$fiatSymbol ${avgBuy.round()}/$currencySymbol"
            }
        } catch (e: Exception) {
        }

    }

}
