/*
 * Shows a bottom-sheet dialog with market details for one currency passed in as a Parcelable
 * argument. It converts USD figures into the user's default currency and colors the percentage
 * changes green or red. setupDialog inflates the layout, binds the views, injects dependencies and
 * reads the argument before it fills the views, so binding and injection must come before
 * updateInfo. A button starts the new-transaction flow through the navigator. A created
 * transaction goes to analytics and to the hosting HomeActivity's subject, then the sheet is
 * dismissed, which reports success to the navigator.
 */
package com.jalnero.wallet.ui.currencies.detail

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.bumptech.glide.Glide
import com.jalnero.wallet.R
import com.jalnero.wallet.data.analytics.AnalyticsEvent
import com.jalnero.wallet.data.http.coinmarketcap.Currency
import com.jalnero.wallet.data.wallet.transaction.Transaction
import com.jalnero.wallet.domain.analytics.AnalyticsClient
import com.jalnero.wallet.domain.http.coinmarketcap.MarketClient
import com.jalnero.wallet.domain.preference.AppPreferences
import com.jalnero.wallet.extension.formatBigNumber
import com.jalnero.wallet.ui.base.BaseActivity
import com.jalnero.wallet.ui.base.BaseBottomSheetDialogFragment
import com.jalnero.wallet.ui.home.HomeActivity
import com.orhanobut.logger.Logger

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class CurrencyDetailDialogFragment : BaseBottomSheetDialogFragment() {

    companion object {
        val TAG = CurrencyDetailDialogFragment::class.java.name

        private val EXTRA_PARCELABLE = "extra_parcelable"

        /**
         * Create the fragment through this method, because setupDialog reads the currency with
         * arguments!! and throws if no bundle was set.
         */
        fun newInstance(currency: Currency): CurrencyDetailDialogFragment {
            val fragment = CurrencyDetailDialogFragment()
            val arguments = Bundle()
            arguments.putParcelable(EXTRA_PARCELABLE, currency)
            fragment.arguments = arguments
            return fragment
        }
    }

    @BindView(R.id.name) lateinit var name: TextView
    @BindView(R.id.value) lateinit var value: TextView
    @BindView(R.id.price_btc) lateinit var priceBtc: TextView
    @BindView(R.id.market_cap) lateinit var marketCap: TextView
    @BindView(R.id.volume_day) lateinit var volumeDay: TextView
    @BindView(R.id.available_supple) lateinit var availableSupply: TextView
    @BindView(R.id.percentage_change_day) lateinit var percentageChangeDay: TextView
    @BindView(R.id.percentage_change_week) lateinit var percentageChangeWeek: TextView
    @BindView(R.id.icon) lateinit var icon: ImageView

    @Inject lateinit var analyticsClient: AnalyticsClient
    @Inject lateinit var baseActivity: BaseActivity
    @Inject lateinit var marketClient: MarketClient
    @Inject lateinit var appPreferences: AppPreferences

    private lateinit var contentView: View
    /**
     * Filled from the arguments in setupDialog; while it is null, updateInfo leaves every view
     * unchanged.
     */
    var currency: Currency? = null

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        contentView = View.inflate(context, R.layout.fragment_detail_currency, null)
        // The view must be attached here first, because its parent is read right after and is null
        // until then.
        dialog.setContentView(contentView)
        (contentView.parent as View).setBackgroundColor(resources.getColor(android.R.color.transparent))

        // Bind view using ButterKnife
        ButterKnife.bind(this, contentView)

        // Inject dependencies
        component?.inject(this)

        currency = arguments!!.getParcelable<Currency>(EXTRA_PARCELABLE)

        updateInfo()
        loadData()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        // Runs on every dismissal, whether the sheet is swiped away or closed after the
        // transaction button, and always passes null data.
        navigator.sendSuccess(this, null)
    }

    private fun loadData() {
        // The request runs on the IO scheduler and its callbacks run on the main thread; only a
        // failure leaves a trace, in the log.
        marketClient.getCurrencies()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ _ ->
                    // Do nothing
                }, { _ ->
                    Logger.e("Error while getting currencies")
                })
    }

    private fun updateInfo() {
        currency?.let {
            Glide.with(this).load(it.iconUrl).into(icon)
            val defaultCurrency = appPreferences.defaultCurrency
            val currencySymbol = defaultCurrency.symbol

            name.text = it.name
            // The price becomes priceUsd times the exchange rate, passed as a string to
            // formatBigNumber; for example "2.5" at rate 0.9 gives 2.25, after the symbol and two
            // spaces.
            value.text = "$currencySymbol  ${(it.priceUsd.toDouble() * defaultCurrency.usdExchangeRate).toString().formatBigNumber()}"
            priceBtc.text = it.priceBtc
            // A null market cap or volume falls back to 0.0 and is shown as a formatted zero,
            // while a null available supply leaves that text null.
            marketCap.text = currencySymbol + " " + ((it.marketCapUsd?.toDouble() ?: 0.0) * defaultCurrency.usdExchangeRate).toString().formatBigNumber()
            volumeDay.text = currencySymbol + " " + ((it.dayVolumeUsd?.toDouble() ?: 0.0) * defaultCurrency.usdExchangeRate).toString().formatBigNumber()
            availableSupply.text = it.availableSupply?.formatBigNumber()
            percentageChangeDay.text = "${it.percentChangeDay} %"

            // A null change counts as 0 and is shown green, as is exactly zero; "-1.3" parses to
            // -1.3f and turns the text red.
            if ((it.percentChangeDay?.toFloat() ?: 0f) >= 0) {
                percentageChangeDay.setTextColor(context!!.resources.getColor(R.color.green))
            } else {
                percentageChangeDay.setTextColor(context!!.resources.getColor(R.color.red))
            }

            percentageChangeWeek.text = "${it.percentChangeWeek} %"

            if ((it.percentChangeWeek?.toFloat() ?: 0f) >= 0) {
                percentageChangeWeek.setTextColor(context!!.resources.getColor(R.color.green))
            } else {
                percentageChangeWeek.setTextColor(context!!.resources.getColor(R.color.red))
            }
        }
    }

    @OnClick(R.id.new_transaction)
    internal fun onNewTransactionClick() {
        navigator.goToNewTransaction(this, currency)
                .subscribe({ result ->
                    Logger.d("Create wallet result: $result")
                    // The created transaction is read from the "result" extra; if the data or the
                    // extra is missing, analytics and HomeActivity are both skipped.
                    val transaction = result.data?.getParcelableExtra<Transaction>("result")
                    if (transaction != null) {
                        analyticsClient.onEvent(AnalyticsEvent.newTransactionCreated(transaction))
                        (baseActivity as? HomeActivity)?.onNewTransactionSubject?.onNext(transaction)
                    }
                }, { error ->
                    Logger.e("Error when creating transaction: ${error.message}")
                })
        // Dismissing here also triggers onDismiss, so the navigator gets its success callback as
        // well.
        dismiss()
    }
}
