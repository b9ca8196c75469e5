/*
 * Robolectric tests of the currencies, wallet and news pages. Each test launches HomeActivity
 * against the stub server, picks its page fragment, waits until rows arrive and reads their text
 * column by column. launchOffline builds one activity whose requests fail and restores the real
 * URLs straight after, so later launches reach the stub again. pull stands in for a swipe and
 * waits for the spinner to stop.
 */
package com.jalnero.wallet

import android.content.Intent
import android.os.Looper
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.jalnero.wallet.data.fiat.FiatCurrency
import com.jalnero.wallet.data.http.coinmarketcap.Currency
import com.jalnero.wallet.data.http.fixerio.ExchangeRate
import com.jalnero.wallet.data.wallet.transaction.Transaction
import com.jalnero.wallet.ui.currencies.CurrenciesFragment
import com.jalnero.wallet.ui.currencies.PostsFragment
import com.jalnero.wallet.ui.home.HomeActivity
import com.jalnero.wallet.ui.transaction.TransactionsFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The pages fed by the market ticker, the exchange rates and the news, against the stub server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class MarketPagesTest {
    private val urls = listOf("wallet.market.api", "wallet.fixerio.api", "wallet.coindesk.api")

    /** Opens the app with its clients pointed at a port where nothing listens. */
    private fun launchOffline(): HomeActivity {
        // Starts the stub first, so the values saved as live are the stub's URLs. Otherwise they
        // could be null, and System.setProperty throws on a null value.
        StubBackend.server
        val live = urls.map { System.getProperty(it) }
        urls.forEach { System.setProperty(it, "http://127.0.0.1:1/") }
        try {
            return launchHome()
        } finally {
            // Placed in finally, so the stub URLs come back even when launch throws.
            urls.zip(live).forEach { (key, url) -> System.setProperty(key, url) }
        }
    }

    /**
     * single() fails when the page is absent or present twice.
     */
    private inline fun <reified T> HomeActivity.page(): T = supportFragmentManager.fragments.filterIsInstance<T>().single()

    /** What a pull on the list ends in: the layout calls its refresh listener. */
    private fun pull(swipe: SwipeRefreshLayout) {
        // The listener sits in a private field, so reflection reaches it; getDeclaredField throws
        // if the field is not there.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitUntil { !swipe.isRefreshing }
    }

    private fun RecyclerView.column(id: Int) = (0 until childCount).map { getChildAt(it).findViewById<TextView>(id).text.toString() }

    private fun View.color(id: Int) = findViewById<TextView>(id).currentTextColor

    @Test
    fun currenciesShowTheTickerByRankInTheDefaultFiatAndAPullFetchesAndStoresItAgain() {
        val page = launchHome().page<CurrenciesFragment>()
        val list = page.recyclerView
        // The stub serves 12 coins, and the 2000dp screen height lets all of them attach.
        waitUntil { list.childCount == 12 }
        assertEquals((1..12).map { "$it" }, list.column(R.id.rank))
        assertEquals(listOf("Bitcoin", "Ethereum"), list.column(R.id.name).take(2))
        assertEquals(listOf("$  14 000", "$  1 200"), list.column(R.id.value).take(2))
        assertEquals(listOf("-3.15%", "4.73%"), list.column(R.id.percent_change_24h).take(2))
        val colors = page.resources.run { listOf(getColor(R.color.red), getColor(R.color.green)) }
        assertEquals(colors, (0..1).map { list.getChildAt(it).color(R.id.percent_change_24h) })

        // With a stored price of "1", a row back at 14 000 after the pull can only come from a new
        // fetch. The final check also finds that fetch in the store as "14000.0".
        val stale = page.realmClient.getCurrencies()[0].apply { priceUsd = "1" }
        page.realmClient.saveCurrencies(listOf(stale))
        pull(page.swipeToRefresh)
        waitUntil { list.column(R.id.value)[0] == "$  14 000" }
        assertEquals("14000.0", page.realmClient.getCurrencies()[0].priceUsd)

        // Another default fiat currency, at its stored rate
        page.appPreferences.defaultCurrency = FiatCurrency("EUR")
        page.realmClient.saveExchangeRates(listOf(ExchangeRate("EUR", 0.8342)))
        // A new launch, so the page is built with EUR as the default and its stored rate: 14 000 ×
        // 0.8342 = 11 678.8.
        val eur = launchHome().page<CurrenciesFragment>().recyclerView
        waitUntil { eur.childCount == 12 }
        assertEquals("€  11 678.8", eur.column(R.id.value)[0])
    }

    @Test
    fun filterNarrowsTheCurrenciesByNameOrSymbolAndEmptyShowsAll() {
        val page = launchHome().page<CurrenciesFragment>()
        waitUntil { page.recyclerView.childCount == 12 }
        // Idling the main looper lets the filter's result reach the list before the names are
        // read.
        val typed = { text: String ->
            page.filter.setText(text)
            shadowOf(Looper.getMainLooper()).idle()
            page.recyclerView.column(R.id.name)
        }
        assertEquals(listOf("Bitcoin", "Bitcoin Cash"), typed("BITCOIN"))
        // Ripple's name does not contain "xrp", so this match comes through the symbol.
        assertEquals(listOf("Ripple"), typed("xrp"))
        assertEquals(12, typed("").size)
    }

    @Test
    fun walletRefreshRecomputesFromPricesAndRatesAndAFailedOneKeepsTheValues() {
        val page = launchHome().page<TransactionsFragment>()
        val bitcoin = Currency().apply { id = "bitcoin"; name = "Bitcoin"; symbol = "BTC"; rank = "1"; priceUsd = "10000" }
        page.realmClient.updateTransaction(Transaction(1, bitcoin, 0.5f, 5000f, FiatCurrency("EUR")))
        val shown = { wallet: TransactionsFragment ->
            wallet.recyclerView.run { column(R.id.value) + column(R.id.percentage_change) } +
                    listOf(wallet.initialAmount, wallet.totalValue, wallet.portfolioChange).map { it.text.toString() }
        }
        // Stored: 0.5 BTC at 10 000 USD for 5 000 EUR at rate 1; served: 14 000 USD, 0.8342 EUR per USD
        val refreshed = listOf("€ 5 839.4", "16.79%", "$ 5993.77", "$ 7 000", "16.79%")
        // From the stub's answers: 0.5 × 14 000 = 7 000 $ in total, and 7 000 × 0.8342 = 5 839.4 €
        // for the row. The 5 000 € spent is 5 000 / 0.8342 = 5 993.77 $, and 7 000 / 5 993.77 − 1
        // = 16.79%.
        pull(page.swipeToRefresh)
        waitUntil { shown(page) == refreshed }

        val offline = launchOffline().page<TransactionsFragment>()
        pull(offline.swipeToRefresh)
        // No wait is needed, because pull already waited for the failed refresh to end. The five
        // texts must still match those of the successful refresh.
        assertEquals(refreshed, shown(offline))
    }

    @Test
    fun newsShowsThePostsAndATapOpensItsGoogleAmpPageInACustomTab() {
        val activity = launchHome()
        activity.findViewById<View>(R.id.news).performClick()
        val page = activity.page<PostsFragment>()
        val list = page.recyclerView
        waitUntil { list.childCount > 0 }
        // itemCount counts all 10 posts, attached or not.
        assertEquals(10, list.adapter.itemCount)
        assertEquals("Bitcoin Price Slips Below \$14,000", list.column(R.id.title)[0])
        assertEquals("2018-01-10 21:30:00", list.column(R.id.date)[0])
        pull(page.swipeToRefresh)
        list.getChildAt(0).performClick()
        // Robolectric records started intents instead of running them, so the tap's intent is read
        // here.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://www.google.com/amp/s/www.coindesk.com/bitcoin-price-slips-below-14000/", intent.dataString)
    }
}
