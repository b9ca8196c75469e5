/*
 * Shows a dialog that lists crypto currencies, narrows them by the text typed into the filter
 * field and returns the tapped one to the caller. Each resume runs loadData, which first shows the
 * currencies stored in realmClient and then replaces them with the ones marketClient fetches.
 * updateList copies the full list, or the part that matches the filter, into the adapter. A pick
 * wraps the currency in an Intent under "result", hands it to the navigator and closes the dialog.
 * onPause cancels any fetch still running.
 */
package com.jalnero.wallet.ui.currencies.picker

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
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
import com.jalnero.wallet.data.common.RealmClient
import com.jalnero.wallet.data.http.coinmarketcap.Currency
import com.jalnero.wallet.domain.analytics.AnalyticsClient
import com.jalnero.wallet.domain.http.coinmarketcap.MarketClient
import com.jalnero.wallet.ui.base.BaseDialogFragment
import com.jalnero.wallet.ui.currencies.picker.adapter.CurrencyPickerAdapter

import com.orhanobut.logger.Logger

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class CurrencyPickerFragment : BaseDialogFragment() {

    @Inject lateinit var realmClient: RealmClient
    @Inject lateinit var marketClient: MarketClient
    @Inject lateinit var adapter: CurrencyPickerAdapter
    @Inject lateinit var analyticsClient: AnalyticsClient

    @BindView(R.id.recycler_view) lateinit var recyclerView: RecyclerView
    @BindView(R.id.filter) lateinit var filter: EditText

    /**
     * Full, unfiltered list; adapter.objects holds only the shown subset and is rebuilt from this
     * by updateList.
     */
    private val currencies = arrayListOf<Currency>()
    /**
     * Null or empty means no filtering; it is set on every keystroke.
     */
    private var queryFilter: String? = null

    companion object {
        fun newInstance(): CurrencyPickerFragment {
            return CurrencyPickerFragment()
        }
    }

    /**
     * Kept so onPause can cancel a fetch that is still running; each resume assigns a new one.
     */
    private var disposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_currency_picker, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The views must be bound here, before recyclerView and filter are used below.
        ButterKnife.bind(this, view)
        // Injection must finish before the adapter and analyticsClient are used below.
        component?.inject(this)

        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        adapter.listener = CurrencyPickerAdapter.CurrencyPickerAdapterListener(Consumer {
            onCurrencyPicked(it)
        })

        filter.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each text change rebuilds the visible list at once.
                queryFilter = s?.toString()
                updateList()
            }
        })

        analyticsClient.onScreenShown("CurrencyDetail")
    }

    override fun onResume() {
        super.onResume()
        loadData()
    }

    override fun onPause() {
        super.onPause()
        disposable?.dispose()
        disposable = null
    }

    private fun loadData() {
        // Show the stored currencies first, then refresh them from the market client
        currencies.clear()
        currencies.addAll(realmClient.getCurrencies())
        updateList()

        // Network work runs on the io scheduler, and the result comes back on the main thread so
        // the adapter can be updated there.
        disposable = marketClient.getCurrencies()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The fetched list is saved and then read back from realmClient, so the screen
                // shows what is stored and not the raw response.
                realmClient.saveCurrencies(it)
                currencies.clear()
                currencies.addAll(realmClient.getCurrencies())
                updateList()
            }, {
                // On failure the error is only logged, and the stored list already shown stays in
                // place.
                Logger.d("Error: ${it.message}")
                it.printStackTrace()
            })
    }

    private fun updateList() {
        adapter.objects.clear()
        // TextUtils.isEmpty is true for null and for "", so the !! below runs only on a non-empty
        // query; for example, "bt" keeps only the currencies whose match("bt") returns true.
        if (!TextUtils.isEmpty(queryFilter)) {
            adapter.objects.addAll(currencies.filter { it.match(queryFilter!!) })
        } else {
            adapter.objects.addAll(currencies)
        }
        // Redraws the whole list, because its contents may have been fully replaced.
        adapter.notifyDataSetChanged()
    }

    private fun onCurrencyPicked(currency: Currency) {
        val intent = Intent()
        intent.putExtra("result", currency)
        navigator.sendSuccess(this, intent)
        dismiss()
    }

    /**
     * The filter field may still have the soft keyboard open when the dialog closes.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        dismissKeyboard()
    }

    private fun dismissKeyboard() {
        // The safe cast returns null when there is no context, and then nothing is hidden.
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(filter.windowToken, 0)
    }
}
