/*
 * Shows a dialog that lists the fiat currencies emitted by FiatCurrency.availableFiat and returns
 * the tapped one to the caller. It uses the same layout as the crypto currency picker but has no
 * text filter. Each resume subscribes again and replaces the adapter's contents on the main
 * thread. onPause disposes that subscription. A pick puts the currency under "result" in an
 * Intent, sends it through the navigator and closes the dialog.
 */
package com.jalnero.wallet.ui.currencies.picker

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import butterknife.BindView
import butterknife.ButterKnife

import com.jalnero.wallet.R
import com.jalnero.wallet.data.fiat.FiatCurrency
import com.jalnero.wallet.domain.analytics.AnalyticsClient
import com.jalnero.wallet.domain.http.coinmarketcap.MarketClient
import com.jalnero.wallet.ui.base.BaseDialogFragment
import com.jalnero.wallet.ui.currencies.picker.adapter.FiatPickerAdapter

import com.orhanobut.logger.Logger

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class FiatPickerFragment : BaseDialogFragment() {

    @Inject lateinit var marketClient: MarketClient
    @Inject lateinit var adapter: FiatPickerAdapter
    @Inject lateinit var analyticsClient: AnalyticsClient

    @BindView(R.id.recycler_view) lateinit var recyclerView: RecyclerView

    companion object {
        fun newInstance(): FiatPickerFragment {
            return FiatPickerFragment()
        }
    }

    /**
     * Holds the current availableFiat subscription so onPause can dispose of it; each resume
     * assigns a new one.
     */
    var disposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_currency_picker, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The dialog title is set before the views are bound and the fields are injected.
        dialog.setTitle("Title")
        ButterKnife.bind(this, view)
        component?.inject(this)

        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        // Wraps the callback in the adapter's listener type, so a tapped row calls
        // onFiatCurrencyPicked.
        adapter.listener = FiatPickerAdapter.FiatPickerAdapterListener(Consumer {
            onFiatCurrencyPicked(it)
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
        // Runs again on every resume; the list is cleared before it is refilled, so repeated
        // resumes do not duplicate entries.
        disposable = FiatCurrency.availableFiat
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe ({
                // Runs on the main thread because of observeOn, which is where the adapter must be
                // changed.
                adapter.objects.clear()
                adapter.objects.addAll(it)
                adapter.notifyDataSetChanged()
            }, {
                // Errors are only logged, and the adapter keeps whatever it showed before.
                Logger.d("Error: ${it.message}")
                it.printStackTrace()
            })
    }

    private fun onFiatCurrencyPicked(fiatCurrency: FiatCurrency) {
        val intent = Intent()
        // Uses the same "result" key as the crypto picker, so the caller reads the chosen currency
        // under that key.
        intent.putExtra("result", fiatCurrency)
        navigator.sendSuccess(this, intent)
        // Closes the dialog only after the result has been handed to the navigator.
        dismiss()
    }
}
