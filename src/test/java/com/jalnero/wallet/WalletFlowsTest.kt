/*
 * Robolectric flows through the wallet: a coin's detail sheet; adding, editing and deleting
 * transactions; and choosing the default fiat. Each flow is checked both in the Realm store and in
 * the shown text. launch optionally seeds one Bitcoin transaction, then sets the activity field
 * the helpers read, so every test calls it first. shown waits for a dialog fragment to be on
 * screen. click idles the main looper after tapping. row waits until an adapter position is
 * attached.
 */
package com.jalnero.wallet

import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.jalnero.wallet.data.common.RealmClient
import com.jalnero.wallet.data.fiat.FiatCurrency
import com.jalnero.wallet.data.http.coinmarketcap.Currency
import com.jalnero.wallet.data.wallet.transaction.Transaction
import com.jalnero.wallet.ui.currencies.CurrenciesFragment
import com.jalnero.wallet.ui.currencies.detail.CurrencyDetailDialogFragment
import com.jalnero.wallet.ui.currencies.picker.CurrencyPickerFragment
import com.jalnero.wallet.ui.currencies.picker.FiatPickerFragment
import com.jalnero.wallet.ui.home.HomeActivity
import com.jalnero.wallet.ui.transaction.TransactionsFragment
import com.jalnero.wallet.ui.transaction.newtransaction.EditTransactionFragment
import com.jalnero.wallet.ui.transaction.newtransaction.NewTransactionFragment
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class WalletFlowsTest {

    /**
     * Lazy, so the default Realm is opened on first use inside a test rather than when the class
     * is constructed.
     */
    private val store by lazy { RealmClient(Realm.getDefaultInstance()) }
    private lateinit var activity: HomeActivity

    /** Optionally stores one transaction (1 BTC for $10000) first, so the wallet's refresh also stores the rates. */
    private fun launch(withTransaction: Boolean = false) {
        if (withTransaction) {
            val btc = Currency().apply { id = "bitcoin"; name = "Bitcoin"; symbol = "BTC"; priceUsd = "14000.0" }
            store.updateTransaction(Transaction(1L, btc, 1f, 10000f, FiatCurrency("USD")))
        }
        activity = launchHome()
        // The fiat tests need the served rates, e.g. 0.8342 for EUR, in the store before they
        // start.
        if (withTransaction) waitUntil { store.getExchangeRates().isNotEmpty() && walletRow(0) != null }
    }

    private inline fun <reified T : DialogFragment> shown(): T {
        waitUntil { activity.supportFragmentManager.fragments.any { it is T && it.dialog?.isShowing == true } }
        // Returns the last T in the manager's list, so with two of a kind the newest one added
        // wins.
        return activity.supportFragmentManager.fragments.last { it is T } as T
    }

    /**
     * Searches the dialog's window, not the fragment's view.
     */
    private fun <T : View> DialogFragment.find(id: Int): T = dialog.findViewById<T>(id)

    private fun click(view: View) {
        view.performClick()
        // A condition that is already true makes waitUntil idle the main looper once and return,
        // running what the click posted.
        waitUntil { true }
    }

    private fun type(view: EditText, text: String) = view.setText(text)

    /**
     * position is an adapter position, so after filtering, 0 is the first match and not the first
     * coin.
     */
    private fun row(recycler: RecyclerView, position: Int): View {
        waitUntil { recycler.findViewHolderForAdapterPosition(position) != null }
        return recycler.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private inline fun <reified T : Fragment> list(): RecyclerView =
        activity.supportFragmentManager.fragments.first { it is T }.view!!.findViewById(R.id.recycler_view)

    /**
     * Null until that row is attached, so callers can wait on it.
     */
    private fun walletRow(position: Int): View? = list<TransactionsFragment>().findViewHolderForAdapterPosition(position)?.itemView

    private fun loggedEvents(): List<String> = amplitudeStored().map { it.getString("event_type") }

    /**
     * Searches the whole activity window unless a row or other root is given.
     */
    private fun text(id: Int, root: View = activity.window.decorView) = root.findViewById<TextView>(id).text.toString()

    private fun openDetail(position: Int): CurrencyDetailDialogFragment {
        activity.viewPager.currentItem = HomeActivity.HOME_CURRENCIES
        // Waits for all 12 coins, so position 1 is the second coin by rank, e.g. Ethereum.
        waitUntil { list<CurrenciesFragment>().adapter.itemCount == 12 }
        click(row(list<CurrenciesFragment>(), position))
        return shown()
    }

    private fun pick(picker: DialogFragment, position: Int) =
        click(row(picker.find(R.id.recycler_view), position))

    /**
     * Fills in the quantity and spent amount, then taps cta_container. The coin and fiat stay
     * whatever the sheet already shows.
     */
    private fun save(sheet: NewTransactionFragment, quantity: String, amount: String) {
        type(sheet.find(R.id.new_transaction_incoming_quantity), quantity)
        type(sheet.find(R.id.new_transaction_spent_money), amount)
        click(sheet.find(R.id.cta_container))
    }

    @Test
    fun j5_tapOnCurrencyOpensDetailSheet() {
        launch()
        val detail = openDetail(0)
        assertEquals("Bitcoin", detail.find<TextView>(R.id.name).text.toString())
        assertEquals("$  14 000", detail.find<TextView>(R.id.value).text.toString())
        // The event is stored later than the tap, so the test waits for it.
        waitUntil { "Currency Clicked" in loggedEvents() }
    }

    @Test
    fun j6_newTransactionFromDetailSheetReachesWallet() {
        launch()
        click(openDetail(1).find(R.id.new_transaction))
        val sheet = shown<NewTransactionFragment>()
        assertEquals("Ethereum", sheet.find<TextView>(R.id.new_transaction_choose_currency).text.toString())
        save(sheet, "2", "1000")
        waitUntil { walletRow(0) != null }
        // single() also shows that nothing else was saved.
        assertEquals("Ethereum", store.getTransactions().single().currencyBought.name)
        assertEquals("Ethereum", text(R.id.name, walletRow(0)!!))
    }

    @Test
    fun j8_newTransactionWithPickedCoinAndFiat() {
        launch(withTransaction = true)
        click(activity.findViewById(R.id.fab))
        val sheet = shown<NewTransactionFragment>()
        click(sheet.find(R.id.new_transaction_choose_currency))
        val coins = shown<CurrencyPickerFragment>()
        // The picker's list fills after the picker opens, so the test waits for its 12 coins
        // before filtering.
        waitUntil { coins.find<RecyclerView>(R.id.recycler_view).adapter.itemCount == 12 }
        type(coins.find(R.id.filter), "eth")
        assertEquals(1, coins.find<RecyclerView>(R.id.recycler_view).adapter.itemCount)
        pick(coins, 0)
        assertEquals("Ethereum", sheet.find<TextView>(R.id.new_transaction_choose_currency).text.toString())
        click(sheet.find(R.id.new_transaction_spent_currency))
        // Position 1 in the fiat picker is EUR, as the next check shows.
        pick(shown<FiatPickerFragment>(), 1)
        assertEquals("EUR", sheet.find<TextView>(R.id.new_transaction_spent_currency).text.toString())
        type(sheet.find(R.id.new_transaction_incoming_quantity), "2")
        type(sheet.find(R.id.new_transaction_spent_money), "1000")
        // The price per coin is the amount spent over the quantity, in the spent fiat: 1000 / 2 =
        // 500.0 €.
        assertEquals("€ 500.0/ETH", sheet.find<TextView>(R.id.new_transaction_bought_price).text.toString())
        click(sheet.find(R.id.cta_container))
        waitUntil { walletRow(1) != null }
        val saved = store.getTransactions().single { it.currencyBought.name == "Ethereum" }
        // The new transaction takes the stored EUR rate when it is saved.
        assertEquals(0.8342, saved.spentCurrency.usdExchangeRate, 1e-9)
        // 10000 $ + 1000 € / 0.8342 = 11198.75 $ spent; 14000 + 2 * 1200 = 16400 $ now
        assertEquals("$ 11198.75", text(R.id.initial_amount))
        assertEquals("$ 16 400", text(R.id.total_value))
    }

    @Test
    fun emptyQuantityShowsSnackbarAndSavesNothing() {
        launch()
        click(activity.findViewById(R.id.empty_new_container))
        val sheet = shown<NewTransactionFragment>()
        waitUntil { sheet.find<TextView>(R.id.new_transaction_choose_currency).text.isNotEmpty() }
        save(sheet, "", "1000")
        // The Snackbar is looked for in the sheet's dialog window, where it shows above the sheet.
        waitUntil { sheet.dialog.window.decorView.findViewById<View>(android.support.design.R.id.snackbar_text) != null }
        assertEquals("Enter a valid quantity", text(android.support.design.R.id.snackbar_text, sheet.dialog.window.decorView))
        // After the error the sheet stays open and the store stays empty.
        assertEquals(true, sheet.dialog.isShowing)
        assertEquals(0, store.getTransactions().size)
    }

    @Test
    fun j9_editTransactionStoresChanges() {
        launch(withTransaction = true)
        click(walletRow(0)!!)
        val sheet = shown<EditTransactionFragment>()
        // Stored floats come back with one decimal: 1f as "1.0" and 10000f as "10000.0".
        assertEquals("1.0", sheet.find<EditText>(R.id.new_transaction_incoming_quantity).text.toString())
        assertEquals("10000.0", sheet.find<EditText>(R.id.new_transaction_spent_money).text.toString())
        type(sheet.find(R.id.new_transaction_incoming_quantity), "3")
        click(sheet.find(R.id.new_transaction_spent_currency))
        pick(shown<FiatPickerFragment>(), 2)
        // The edit sheet saves through new_transaction_cta, unlike the new sheet's cta_container.
        click(sheet.find(R.id.new_transaction_cta))
        // Polls the store until the edit lands; the spent currency from picker position 2 must
        // then be GBP.
        waitUntil { store.getTransactions().single().quantity == 3f }
        assertEquals("GBP", store.getTransactions().single().spentCurrency.name)
        waitUntil { text(R.id.quantity, walletRow(0)!!) == "3.0" }
    }

    @Test
    fun j10_longPressDeletesAfterConfirmOnly() {
        launch(withTransaction = true)
        walletRow(0)!!.performLongClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // Negative leaves the transaction in place; this is checked right away, with no wait.
        assertEquals(1, store.getTransactions().size)
        walletRow(0)!!.performLongClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Deleting the only transaction brings back the empty view.
        waitUntil { activity.findViewById<View>(R.id.empty).visibility == View.VISIBLE }
        assertEquals(0, store.getTransactions().size)
    }

    @Test
    fun j11_headerAndMenuSetTheDefaultFiat() {
        launch(withTransaction = true)
        click(activity.findViewById(R.id.header))
        pick(shown<FiatPickerFragment>(), 1)
        // Picking EUR from the header shows the 10 000 $ spent as 10 000 × 0.8342 = 8 342.0 €.
        assertEquals("€ 8342.0", text(R.id.initial_amount))
        shadowOf(activity).clickMenuItem(R.id.change_currency)
        pick(shown<FiatPickerFragment>(), 2)
        waitUntil { list<CurrenciesFragment>().adapter.itemCount == 12 }
        // The menu's picker sets GBP for the currencies page too; 10 347.4 / 14 000 means a served
        // rate of 0.7391 per USD.
        assertEquals("£  10 347.4", text(R.id.value, row(list<CurrenciesFragment>(), 0)))
    }

    @Test
    fun j18_infoInNewAndEditSheetsOpensDetail() {
        launch(withTransaction = true)
        click(activity.findViewById(R.id.fab))
        // The info button opens the detail sheet for the sheet's current coin, here Bitcoin.
        click(shown<NewTransactionFragment>().find(R.id.currency_info))
        assertEquals("Bitcoin", shown<CurrencyDetailDialogFragment>().find<TextView>(R.id.name).text.toString())
        // Both sheets are closed first, so the detail sheet opened next comes from the edit sheet.
        shown<CurrencyDetailDialogFragment>().dismiss()
        shown<NewTransactionFragment>().dismiss()
        click(walletRow(0)!!)
        click(shown<EditTransactionFragment>().find(R.id.new_transaction_choose_currency_icon))
        assertEquals("Bitcoin", shown<CurrencyDetailDialogFragment>().find<TextView>(R.id.name).text.toString())
    }
}
