/*
 * Shows a filterable list of currencies, first from the local Realm store and then from the market
 * client. loadData copies the stored currencies into the currencies cache. It then fetches from
 * the network on an io thread, saves the result through realmClient and reloads the cache on the
 * main thread. updateList rebuilds adapter.objects from that cache, narrowed by queryFilter, which
 * the filter field's watcher sets on every text change. Injection in onCreate and view binding in
 * onViewCreated must both run before listeners are attached and the first load starts.
 */
package com.jalnero.wallet.ui.currencies

import android.content.Context
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import butterknife.BindView
import butterknife.ButterKnife

import com.jalnero.wallet.R
import com.jalnero.wallet.data.analytics.AnalyticsEvent
import com.jalnero.wallet.data.common.RealmClient
import com.jalnero.wallet.data.http.coinmarketcap.Currency
import com.jalnero.wallet.domain.analytics.AnalyticsClient
import com.jalnero.wallet.domain.http.coinmarketcap.MarketClient
import com.jalnero.wallet.domain.preference.AppPreferences
import com.jalnero.wallet.ui.base.BaseFragment
import com.jalnero.wallet.ui.currencies.adapter.CurrencyAdapter
import com.orhanobut.logger.Logger

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class CurrenciesFragment : BaseFragment() {

    @Inject
    lateinit var adapter: CurrencyAdapter

    @Inject
    lateinit var analyticsClient: AnalyticsClient

    @Inject
    lateinit var appPreferences: AppPreferences

    @BindView(R.id.filter)
    lateinit var filter: EditText

    @Inject
    lateinit var marketClient: MarketClient

    /**
     * Null or empty means no filtering; the text watcher below sets it from the filter field on
     * every change.
     */
    private var queryFilter: String? = null

    @Inject
    lateinit var realmClient: RealmClient

    @BindView(R.id.recycler_view)
    lateinit var recyclerView: RecyclerView

    @BindView(R.id.swipe_to_refresh)
    lateinit var swipeToRefresh: SwipeRefreshLayout

    /**
     * Full unfiltered list that updateList reads; adapter.objects only ever holds a filtered copy
     * of it.
     */
    private val currencies = arrayListOf<Currency>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fills the lateinit fields; if component is null they stay unset and the first access in
        // onViewCreated throws UninitializedPropertyAccessException.
        component?.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_currencies, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before any use of filter, recyclerView or swipeToRefresh below, since those
        // lateinit fields are only set here.
        ButterKnife.bind(this, view)

        swipeToRefresh.setOnRefreshListener {
            swipeToRefresh.isRefreshing = true
            loadData(true)
        }

        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter

        // A click first records the analytics event for the currency, then navigates to its detail
        // screen.
        adapter.listener = CurrencyAdapter.Listener(Consumer {
            analyticsClient.onEvent(AnalyticsEvent.currencyClicked(it))
            navigator.goToDetailCurrency(this@CurrenciesFragment, it)
        })
        // Read once when the view is created, so a changed preference reaches the adapter only
        // when the view is built again.
        adapter.toCurrency = appPreferences.defaultCurrency

        filter.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Re-filters on each keystroke: typing "bt" and then "btc" runs updateList twice, each
            // time over the whole cache.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                queryFilter = s?.toString()
                updateList()
            }
        })

        loadData()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Hides the soft keyboard of the filter field whenever the fragment is reported as no
        // longer visible to the user.
        if (!isVisibleToUser) {
            dismissKeyboard()
        }
    }

    private fun loadData(refresh: Boolean = false) {
        // Shows the stored data right away, so the list is filled before the network reply arrives
        // or even if it fails.
        currencies.clear()
        currencies.addAll(realmClient.getCurrencies())
        updateList()

        disposables.add(marketClient.getCurrencies()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // Saves first and then reads back from Realm instead of showing it directly,
                    // so the list matches the stored state.
                    realmClient.saveCurrencies(it)
                    currencies.clear()
                    currencies.addAll(realmClient.getCurrencies())
                    updateList()
                }, Consumer {
                    Logger.d("Error: " + it.message)
                    // On error the list keeps the stored data; only the spinner is stopped.
                    swipeToRefresh.isRefreshing = false
                }, Action {
                    swipeToRefresh.isRefreshing = false
                }))
    }

    private fun updateList() {
        adapter.objects.clear()
        // TextUtils.isEmpty is true for both null and "", so the !! below is reached only when
        // queryFilter holds text.
        if (!TextUtils.isEmpty(queryFilter)) {
            adapter.objects.addAll(currencies
                    .filter { it.match(queryFilter!!) })
        } else {
            adapter.objects.addAll(currencies)
        }
        adapter.notifyDataSetChanged()
    }

    private fun dismissKeyboard() {
        // The as? cast gives null when there is no context or no such service, and then nothing is
        // hidden.
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(filter.windowToken, 0)
    }

    companion object {
        fun newInstance(): CurrenciesFragment {
            return CurrenciesFragment()
        }
    }
}
