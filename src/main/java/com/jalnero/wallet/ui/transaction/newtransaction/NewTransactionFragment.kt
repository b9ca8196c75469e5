/*
 * Shows a bottom-sheet form for recording a coin purchase: which coin, how much was received, how
 * much fiat was spent and in which fiat currency. setupDialog inflates and binds the views and
 * injects dependencies. It then picks a starting coin from the arguments or the local store, and
 * fetches the market list to supply one if neither had any. chooseCurrency and spentCurrency are
 * shared state that the pickers reached through navigator overwrite; every such change and every
 * keystroke re-runs displayValueAtBoughtTime to refresh the current price and the per-unit bought
 * price. Saving checks the inputs, builds a Transaction and hands it back through navigator before
 * dismissing.
 */
package com.jalnero.wallet.ui.transaction.newtransaction

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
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
import com.jalnero.wallet.data.common.safeLet
import com.jalnero.wallet.data.fiat.FiatCurrency
import com.jalnero.wallet.data.http.coinmarketcap.Currency
import com.jalnero.wallet.data.wallet.transaction.Transaction
import com.jalnero.wallet.domain.http.coinmarketcap.MarketClient
import com.jalnero.wallet.domain.preference.AppPreferences
import com.jalnero.wallet.extension.formatBigNumber
import com.jalnero.wallet.ui.common.DrawableUtils
import com.jalnero.wallet.ui.common.viewholder.ViewHelper
import com.jalnero.wallet.ui.transaction.TransactionBottomFragment

import com.orhanobut.logger.Logger

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class NewTransactionFragment : TransactionBottomFragment() {

    companion object {
        private val CURRENCY_EXTRA = "currency_extra"

        /**
         * The coin may be null; it is stored as a parcelable argument, and getDefaultCurrency
         * falls back to the local store when it reads back null.
         */
        fun newInstance(currency: Currency?): NewTransactionFragment {
            val fragment = NewTransactionFragment()

            val args = Bundle()
            args.putParcelable(CURRENCY_EXTRA, currency)
            fragment.arguments = args
            return fragment
        }
    }

    @BindView(R.id.new_transaction_choose_currency)
    lateinit var chooseCurrencyTextView: TextView

    @BindView(R.id.new_transaction_bought_price)
    lateinit var boughtAt: TextView

    @BindView(R.id.new_transaction_spent_currency)
    lateinit var spentCurrencyTextView: TextView

    @BindView(R.id.new_transaction_incoming_quantity)
    lateinit var incomingQuantityEditText: EditText

    @BindView(R.id.new_transaction_spent_money)
    lateinit var spentMoneyEditText: EditText

    @BindView(R.id.new_transaction_choose_currency_icon)
    lateinit var chooseCurrencyIcon: ImageView

    @BindView(R.id.new_transaction_choose_currency_current_price)
    lateinit var currentValue: TextView


    @BindView(R.id.cta_label)
    lateinit var ctaLabel: TextView

    @BindView(R.id.cta_icon)
    lateinit var ctaIcon: ImageView

    @BindView(R.id.currency_info)
    lateinit var currencyInfo: ImageView

    @Inject
    lateinit var appPreferences: AppPreferences

    @Inject
    lateinit var marketClient: MarketClient

    @Inject
    lateinit var realmClient: RealmClient

    private var spentCurrency: FiatCurrency? = null
    private var chooseCurrency: Currency? = null

    private lateinit var contentView: View

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        // contentView is kept because every validation snackbar in onNewTransactionClicked is
        // anchored to it.
        contentView = View.inflate(context, R.layout.fragment_new_transaction, null)
        dialog.setContentView(contentView)
        (contentView.parent as View).setBackgroundColor(resources.getColor(android.R.color.transparent))


        // Binding must come before any view field is touched, and injection before appPreferences
        // and realmClient are read on the next lines; either order swapped throws on an
        // uninitialized lateinit.
        ButterKnife.bind(this, contentView)
        component?.inject(this)

        chooseCurrency = getDefaultCurrency()
        spentCurrency = appPreferences.defaultCurrency


        chooseCurrencyTextView.text = chooseCurrency?.name
        spentCurrencyTextView.text = spentCurrency?.name

        // Hides the info icon when neither the arguments nor the local store yielded a coin.
        updateCurrencyUI()


        ctaLabel.text = getString(R.string.save_transaction)
        ctaIcon.setImageDrawable(DrawableUtils
                .tintDrawable(context!!, R.drawable.ic_add_black_24dp))

        // Attaching the watchers first means the initial call and every later edit go through the
        // same refresh.
        setupTextChangeListener()
        displayValueAtBoughtTime()
        // The fetch runs on the io scheduler and its result is delivered on the main thread, so
        // the view updates inside it touch views on the UI thread.
        loadData()
    }

    private fun getDefaultCurrency(): Currency? {

        // Requires arguments to be set, as newInstance does; `!!` throws otherwise.
        return arguments!!.getParcelable<Currency>(CURRENCY_EXTRA) ?: realmClient.getCurrencies().firstOrNull()
    }

    private fun loadData() {

        marketClient.getCurrencies()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ currencies ->
                    if (chooseCurrency == null) {
                        // The fetched list only supplies a coin when none was found earlier;
                        // otherwise it just triggers an icon refresh.
                        chooseCurrency = currencies[0]
                        chooseCurrencyTextView.text = chooseCurrency?.name
                        displayValueAtBoughtTime()
                    }
                    updateCurrencyUI()
                }) { Logger.e("Error while getting currencies") }
    }

    private fun updateCurrencyUI() {

        currencyInfo.visibility = if (chooseCurrency != null) View.VISIBLE else View.GONE

        Glide.with(context).load(chooseCurrency?.iconUrl).into(chooseCurrencyIcon)
    }

    @OnClick(R.id.currency_info, R.id.new_transaction_choose_currency_icon,
            R.id.new_transaction_choose_currency_current_price)
    internal fun onInfoClick() {

        // The detail screen's result is not used; the empty subscribe only starts the navigation.
        chooseCurrency?.let { navigator.goToDetailCurrency(this,  it).subscribe() }
    }

    @OnClick(R.id.cta_container)
    internal fun onNewTransactionClicked() {

        // toFloat throws on text such as "1.2.3". That exception lands in the catch, which reports
        // failure to the caller and closes the dialog rather than showing a snackbar.
        try {
            if (chooseCurrency == null) {
                ViewHelper.snackBar(contentView, R.string.choose_a_currency)
                return
            }

            // Copies the field into a local so the value cannot change between the null check and
            // its use.
            val currency = chooseCurrency ?: return


            // Commas become dots, so "0,5" parses as 0.5. Empty text shows a snackbar and returns,
            // leaving the dialog open for correction.
            val incomingNumberText = incomingQuantityEditText.text?.toString()?.replace(",", ".")?.takeIf(String::isNotEmpty)
                    ?: run {
                        ViewHelper.snackBar(contentView, R.string.choose_a_valid_quantity)
                        return
                    }

            val incomingQuantity = incomingNumberText.toFloat()

            val spentMoneyText = spentMoneyEditText.text?.toString()?.replace(",", ".")?.takeIf(String::isNotEmpty)
                    ?: run {
                        ViewHelper.snackBar(contentView, R.string.choose_a_valid_amount)

                        return
                    }


            val spentMoney = spentMoneyText.toFloat()

            // Checks run in a fixed order (coin, quantity, amount, fiat currency), so the user
            // sees only the first problem.
            if (spentCurrency == null) {
                ViewHelper.snackBar(contentView, R.string.choose_a_currency)
                return
            }

            val spentFiat = spentCurrency ?: return


            // If we get here, no exceptions have thrown
            val transaction = Transaction(System.currentTimeMillis(), currency,
                    incomingQuantity, spentMoney, spentFiat)


            // Receives the finished transaction as a parcelable extra.
            val data = Intent()
            // The caller reads the result back under the "result" key.
            data.putExtra("result", transaction)
            navigator.sendSuccess(this, data)

            dismiss()

        } catch (e: Exception) {
            // Any parse failure is reported with no data, so the caller gets a failure result
            // rather than a partial transaction.
            navigator.sendFailure(this, null)
            dismiss()
        }

    }

    @OnClick(R.id.new_transaction_choose_currency)
    internal fun onChooseCurrencyClicked() {
        // If the picker returns no data, chooseCurrency becomes null. The label keeps the old
        // name, but the info icon is hidden and saving asks for a coin again.
        navigator.goToSelectCurrency(this).subscribe({ result ->
            chooseCurrency = result.data?.getParcelableExtra("result")
            chooseCurrency?.let { chooseCurrencyTextView.text = it.name }
            updateCurrencyUI()
            displayValueAtBoughtTime()
        }) { Logger.e("Error while picking currency: " + it.message) }
    }

    @OnClick(R.id.new_transaction_spent_currency)
    internal fun onSpentCurrencyClicked() {

        navigator.goToSelectFiatCurrency(this).subscribe({ result ->
            spentCurrency = result.data?.getParcelableExtra("result")
            spentCurrency?.let { spentCurrencyTextView.text = it.name }
            displayValueAtBoughtTime()
        }) { Logger.e("Error while picking currency: " + it.message) }
    }

    private fun setupTextChangeListener() {

        // Both fields recompute the bought price after every edit, including partial input such as
        // a trailing dot.
        incomingQuantityEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                displayValueAtBoughtTime()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        spentMoneyEditText.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                displayValueAtBoughtTime()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    private fun displayValueAtBoughtTime() {
        try {
            val fiatSymbol = spentCurrency?.symbol
            val currencySymbol = chooseCurrency?.symbol
            // Current price is only shown when both the coin price and the exchange rate are known
            safeLet(chooseCurrency?.priceUsd?.toDouble(), spentCurrency?.usdExchangeRate) { priceUsd, usdExchangeRate ->
                val currentValuePrice = priceUsd * usdExchangeRate
                // For example, a coin priceUsd of 50000 and a usdExchangeRate of 0.9 give 45000.0.
                // That value is then passed to formatBigNumber and framed by the fiat and coin
                // symbols.
                currentValue.text = "$fiatSymbol " + currentValuePrice.toString().formatBigNumber() + "/$currencySymbol"
            }
            // Blank input counts as 0, which hides the bought price below instead of dividing by
            // zero.
            val quantity = incomingQuantityEditText.text?.toString()?.replace(",", ".")?.takeIf(String::isNotEmpty)?.toFloat()
                    ?: 0f

            val spentMoney = spentMoneyEditText.text?.toString()?.replace(",", ".")?.takeIf(String::isNotEmpty)?.toFloat()
                    ?: 0f


            // Any missing input clears the label, so it never shows a stale price.
            if (quantity <= 0f || spentMoney <= 0f || spentCurrency == null || chooseCurrency == null) {
                boughtAt.text = ""
                return
            }


            // The price per coin is money spent divided by quantity; for example, 100 spent on 4
            // coins gives 25 before round() is applied. Unparseable text throws earlier, and the
            // empty catch leaves this label unchanged.
            boughtAt.text = "${spentCurrency?.symbol} ${(spentMoney / quantity).round()}/${chooseCurrency?.symbol}"
        } catch (exception: Exception) {

        }
    }
}
