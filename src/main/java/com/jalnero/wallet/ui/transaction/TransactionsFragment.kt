/*
 * Shows the user's saved transactions in a list, under a header that sums the portfolio's cost,
 * current value and percent change in the chosen fiat currency. Transactions are read from
 * RealmClient and shown at once. Then market prices and exchange rates are fetched together on an
 * IO thread, written back to Realm, and the list is read again. New, edited and deleted
 * transactions arrive through navigator result streams or a confirm dialog, and each path ends in
 * updateHeader, which recomputes the totals from the adapter's list. A subscription to the host
 * activity's new-transaction subject is held only between onResume and onPause.
 */
package com.jalnero.wallet.ui.transaction

import android.app.Activity
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.Snackbar
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.jalnero.wallet.R
import com.jalnero.wallet.data.analytics.AnalyticsEvent
import com.jalnero.wallet.data.common.RealmClient
import com.jalnero.wallet.data.common.round
import com.jalnero.wallet.data.fiat.FiatCurrency
import com.jalnero.wallet.data.http.coinmarketcap.Currency
import com.jalnero.wallet.data.http.fixerio.ExchangeRate
import com.jalnero.wallet.data.wallet.transaction.Transaction
import com.jalnero.wallet.domain.analytics.AnalyticsClient
import com.jalnero.wallet.domain.http.coinmarketcap.MarketClient
import com.jalnero.wallet.domain.http.fixerio.FixerIOClient
import com.jalnero.wallet.domain.preference.AppPreferences
import com.jalnero.wallet.domain.transaction.TransactionManager
import com.jalnero.wallet.extension.formatBigNumber
import com.jalnero.wallet.ui.base.BaseFragment
import com.jalnero.wallet.ui.common.divider.TransactionDivider
import com.jalnero.wallet.ui.common.recyclerview.SpacesItemDecoration
import com.jalnero.wallet.ui.currencies.adapter.TransactionAdapter
import com.jalnero.wallet.ui.home.HomeActivity
import com.orhanobut.logger.Logger

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class TransactionsFragment : BaseFragment() {

    @BindView(R.id.fab)
    lateinit var fab: FloatingActionButton
    @BindView(R.id.recycler_view)
    lateinit var recyclerView: RecyclerView
    @BindView(R.id.swipe_to_refresh)
    lateinit var swipeToRefresh: SwipeRefreshLayout
    @BindView(R.id.total_value)
    lateinit var totalValue: TextView
    @BindView(R.id.initial_amount)
    lateinit var initialAmount: TextView
    @BindView(R.id.portfolio_change)
    lateinit var portfolioChange: TextView
    @BindView(R.id.data)
    lateinit var data: View
    @BindView(R.id.empty)
    lateinit var empty: View
    @Inject
    lateinit var adapter: TransactionAdapter
    @Inject
    lateinit var realmClient: RealmClient
    @Inject
    lateinit var marketClient: MarketClient
    @Inject
    lateinit var appPreferences: AppPreferences
    @Inject
    lateinit var exchangeClient: FixerIOClient
    @Inject
    lateinit var analyticsClient: AnalyticsClient

    /**
     * Holds only the new-transaction subscription, apart from disposables, so onPause can drop it
     * and onResume can make it again without cancelling a price refresh still in flight.
     */
    private var subscription: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to happen here, before onViewCreated uses adapter; if component is null
        // the injected lateinit fields throw on first access.
        component?.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_transactions, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before any use of the @BindView fields below, which throw
        // UninitializedPropertyAccessException until bound.
        ButterKnife.bind(this, view)
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(SpacesItemDecoration(-1, -1, -1, -1, -1, -1, -1, 240))
        recyclerView.addItemDecoration(TransactionDivider(context!!))
        // Wraps the fragment's handlers as Consumers, so the adapter can report taps and long
        // presses without holding a reference to the fragment.
        val transactionClick = Consumer<Transaction> { onTransactionClick(it) }
        val transactionLongClick = Consumer<Transaction> { onTransactionLongClick(it) }
        adapter.listener = TransactionAdapter.TransactionAdapterListener(transactionClick, transactionLongClick)
        swipeToRefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // The spinner is cleared only by the error or completion handler of the network
                // refresh in loadData.
                swipeToRefresh.isRefreshing = true
                loadData()
            }
        })
        // Runs on each view creation, so a view rebuilt from the back stack reloads from Realm and
        // fetches prices again.
        loadData()
    }

    override fun onResume() {
        super.onResume()
        // Paired with the dispose in onPause, so at most one subscription to the subject exists at
        // a time.
        listenOnNewTransaction()
    }

    override fun onPause() {
        super.onPause()
        // Nulling the field after disposing means events sent while paused never reach
        // onNewTransaction.
        subscription?.dispose()
        subscription = null
    }

    /**
     * If the host is not a HomeActivity the safe-call chain yields null and nothing is received;
     * errors go to an empty handler and end the subscription until the next resume.
     */
    private fun listenOnNewTransaction() {
        subscription = (activity as? HomeActivity)?.onNewTransactionSubject
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(
                        { onNewTransaction(it) },
                        {}
                )
    }

    /**
     * Works in two phases: stored values are shown first, then refreshed from the network. An
     * empty store shows the empty view and makes no network call.
     */
    private fun loadData() {
        val transactions = realmClient.getTransactions()

        if (transactions.isEmpty()) {
            displayEmptyScreen()
        } else {
            // Replaces the contents rather than appending, so calling loadData again never
            // duplicates rows.
            adapter.objects.clear()
            adapter.objects.addAll(transactions)
            adapter.notifyDataSetChanged()
            updateHeader()

            // Refresh transaction values with the latest market prices and exchange rates
            disposables.add(Observable.zip(
                    marketClient.getCurrencies(),
                    exchangeClient.getExchangeRate(),
                    BiFunction<List<Currency>, List<ExchangeRate>, Pair<List<Currency>, List<ExchangeRate>>>
                    { currencies, exchangeRates -> Pair(currencies, exchangeRates) }
            )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { (currencies, exchangeRates) ->
                                realmClient.updateTransactionsValues(currencies, exchangeRates)
                                // These stored rates are what onNewTransaction later reads through
                                // getExchangeRate.
                                realmClient.saveExchangeRates(exchangeRates)
                                adapter.objects.clear()
                                // Reads Realm again instead of reusing the earlier list, because
                                // updateTransactionsValues has just rewritten the values.
                                adapter.objects.addAll(realmClient.getTransactions())
                                adapter.notifyDataSetChanged()
                                updateHeader()
                            },
                            {
                                // On failure the rows already loaded from Realm stay on screen
                                // with their older values; only the spinner is stopped.
                                Logger.e("Error while getting currencies ${it.message}", it)
                                it.printStackTrace()
                                swipeToRefresh.isRefreshing = false
                            },
                            {
                                // The success handler leaves the spinner running; completion is
                                // what hides it.
                                swipeToRefresh.isRefreshing = false
                            }
                    ))
        }
    }

    @OnClick(R.id.header)
    internal fun onHeaderClicked() {
        // If the result has no data or no "result" extra, the preference is kept. Otherwise the
        // header is redrawn, since the fiat rate scales every amount it shows.
        navigator.goToSelectFiatCurrency(this).subscribe(
                {
                    val fiatCurrency: FiatCurrency? = it.data?.getParcelableExtra("result")
                    if (fiatCurrency != null) {
                        appPreferences.defaultCurrency = fiatCurrency
                        updateHeader()
                    }
                }
        )
    }

    @OnClick(R.id.fab)
    internal fun onFabClicked() = onNewTransactionClicked()

    @OnClick(R.id.empty_new_container)
    internal fun onEmptyNewClicked() = onNewTransactionClicked()

    /**
     * Reached from both the FAB and the empty-state button.
     */
    private fun onNewTransactionClicked() {
        analyticsClient.onEvent(AnalyticsEvent.newTransactionClicked())
        navigator.goToNewTransaction(this).subscribe(
                {
                    Logger.d("Create wallet result: $it")
                    // Unlike the edit path, the result code is not checked; any result that
                    // carries a "result" Transaction counts as created.
                    val newTransaction: Transaction? = it.data?.getParcelableExtra("result")
                    newTransaction?.let {
                        analyticsClient.onEvent(AnalyticsEvent.newTransactionCreated(newTransaction))
                        onNewTransaction(it)
                    }
                },
                {
                    Logger.e("Error when creating wallet: ${it.message}")
                }
        )
    }

    private fun onNewTransaction(transaction: Transaction) {
        // Sets the spent currency's USD rate from the rates that loadData saved, then persists it.
        // The !! throws if the currency has no name.
        transaction.spentCurrency.usdExchangeRate = realmClient.getExchangeRate(transaction.spentCurrency.name!!).rate
        realmClient.updateTransaction(transaction)
        // Appends rather than reloading, so the new row sits at the end of the list and is counted
        // in the header right away.
        adapter.objects.add(transaction)
        adapter.notifyDataSetChanged()
        updateHeader()
    }

    private fun onTransactionClick(transaction: Transaction) {
        analyticsClient.onEvent(AnalyticsEvent.transactionClicked(transaction))
        navigator.goToEditTransaction(this, transaction).subscribe(
                { (resultCode, data) ->
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        val updated: Transaction? = data.getParcelableExtra("result")
                        updated?.let {
                            analyticsClient.onEvent(AnalyticsEvent.transactionUpdated(it))
                            loadData()
                        }
                    }
                },
                { e ->
                    view?.let {
                        // view is null once the fragment's view is destroyed, so the error is
                        // logged and shown only while a view exists.
                        Logger.e(e.message ?: "", e)
                        Snackbar.make(it, R.string.some_went_wrong, Snackbar.LENGTH_SHORT).show()
                    }
                }
        )
    }

    private fun onTransactionLongClick(transaction: Transaction) {
        val builder = AlertDialog.Builder(context!!)
        // Not cancelable, so the dialog closes only through yes or no.
        builder.setMessage(R.string.are_you_sure_you_want_to_delete_this_transaction)
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes) { _, _ -> deleteTransaction(transaction) }
                .setNegativeButton(android.R.string.no) { dialog, _ -> dialog.cancel() }
        val alert = builder.create()
        alert.show()
    }

    private fun deleteTransaction(transaction: Transaction) {
        analyticsClient.onEvent(AnalyticsEvent.transactionDeleted(transaction))
        // remove finds the row through Transaction's equals. The list and header update before the
        // Realm delete.
        adapter.objects.remove(transaction)
        adapter.notifyDataSetChanged()
        updateHeader()
        realmClient.deleteTransaction(transaction)
    }

    private fun updateHeader() {
        // Worked example: $1000 at purchase time, $1200 now, and a fiat usdExchangeRate of 0.9
        // give 900 and 1080 in that currency.
        val fiat = appPreferences.defaultCurrency
        // An empty adapter list swaps the data view for the empty view.
        displayDataView(!adapter.objects.isEmpty())
        val initialAmountInDollar = TransactionManager.totalValueInDollarBoughtTime(adapter.objects)
        val initialAmountValue = initialAmountInDollar * fiat.usdExchangeRate
        val totalValueInDollar = TransactionManager.totalValueInDollarNow(adapter.objects)
        val totalValue = totalValueInDollar * fiat.usdExchangeRate
        val percentageChange = TransactionManager.percentageChange(initialAmountValue, totalValue)
        initialAmount.text = "${fiat.symbol} ${initialAmountValue.round()}"
        this.totalValue.text = "${fiat.symbol} ${totalValue.round().toString().formatBigNumber()}"
        portfolioChange.text = "${percentageChange.toString().formatBigNumber()}%"
        // A change of exactly zero is shown in green.
        if (percentageChange >= 0) {
            portfolioChange.setTextColor(context!!.resources.getColor(R.color.green))
        } else {
            portfolioChange.setTextColor(context!!.resources.getColor(R.color.red))
        }
        // Analytics gets the dollar totals, while the percentage passed along was computed from
        // the converted values.
        analyticsClient.updateUserProperties(initialAmountInDollar, totalValueInDollar, percentageChange, adapter.objects)
    }

    private fun displayEmptyScreen() {
        displayDataView(false)
    }

    /**
     * Keeps the data and empty views mutually exclusive: exactly one is visible.
     */
    private fun displayDataView(displayData: Boolean) {
        data.visibility = if (displayData) View.VISIBLE else View.GONE
        empty.visibility = if (displayData) View.GONE else View.VISIBLE
    }

    companion object {

        /**
         * Builds the fragment with no arguments bundle.
         */
        fun newInstance() = TransactionsFragment()
    }
}
