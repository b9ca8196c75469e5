/*
 * Opens the app's dialogs, pickers, browser tabs and share or store screens from one activity,
 * logging most of them to analytics. Screens that return a value are shown with the calling
 * fragment as target and a fixed request code, and the caller gets an Observable stored under that
 * code. The shown screen reports back through sendSuccess or sendFailure, and once
 * onActivityResult is called with that code it emits one Result, completes the stream and drops
 * the entry.
 */
package com.jalnero.wallet.domain.navigator

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.customtabs.CustomTabsIntent
import android.support.v4.app.Fragment
import android.util.Log
import android.util.SparseArray
import com.jalnero.wallet.R
import com.jalnero.wallet.data.analytics.AnalyticsEvent
import com.jalnero.wallet.data.http.coinmarketcap.Currency
import com.jalnero.wallet.data.wallet.transaction.Transaction
import com.jalnero.wallet.domain.analytics.AnalyticsClient
import com.jalnero.wallet.ui.base.BaseActivity
import com.jalnero.wallet.ui.currencies.detail.CurrencyDetailDialogFragment
import com.jalnero.wallet.ui.currencies.picker.CurrencyPickerFragment
import com.jalnero.wallet.ui.currencies.picker.FiatPickerFragment
import com.jalnero.wallet.ui.transaction.TransactionBottomFragment
import com.jalnero.wallet.ui.transaction.newtransaction.DonateFragment
import com.jalnero.wallet.ui.transaction.newtransaction.EditTransactionFragment
import com.jalnero.wallet.ui.transaction.newtransaction.NewTransactionFragment
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class Navigator @Inject constructor(private val activity: BaseActivity,
                                    private val analyticsClient: AnalyticsClient) {

    private val TAG = Navigator::class.java.toString()

    /**
     * Request codes used as keys in results; each screen type has its own value so results are not
     * confused between them.
     */
    private val DETAIL_CURRENCY_CODE = 40
    private val NEW_TRANSACTION_CODE = 41
    private val EDIT_TRANSACTION_CODE = 42
    private val SELECT_CURRENCY_CODE = 43
    private val SELECT_FIAT_CODE = 44

    /**
     * Pending result streams by request code; a later call with the same code replaces the stored
     * subject for that code.
     */
    private val results = SparseArray<PublishSubject<Result>>()

    /**
     * The returned stream is a PublishSubject, so the caller must subscribe before the result
     * arrives or the Result is not seen.
     */
    fun goToDetailCurrency(from: Fragment, currency: Currency): Observable<Result> {

        analyticsClient.onScreenShown("CurrencyDetail")
        val fragment = CurrencyDetailDialogFragment.newInstance(currency)
        fragment.show(activity.supportFragmentManager, CurrencyDetailDialogFragment.TAG)
        fragment.setTargetFragment(from, DETAIL_CURRENCY_CODE)
        return queueResult(DETAIL_CURRENCY_CODE)
    }

    fun goToNewTransaction(from: Fragment, currency: Currency? = null): Observable<Result> {
        analyticsClient.onScreenShown("NewTransaction")
        val fragment = NewTransactionFragment.newInstance(currency)
        val fragmentManager = activity.supportFragmentManager
        (fragmentManager.findFragmentByTag(TransactionBottomFragment.TAG) as? TransactionBottomFragment)?.dismiss()
        fragment.show(fragmentManager, TransactionBottomFragment.TAG)
        fragment.setTargetFragment(from, NEW_TRANSACTION_CODE)
        return queueResult(NEW_TRANSACTION_CODE)
    }

    fun goToEditTransaction(from: Fragment, transaction: Transaction): Observable<Result> {
        analyticsClient.onScreenShown("EditTransaction")
        val fragment = EditTransactionFragment.newInstance(transaction)
        val fragmentManager = activity.supportFragmentManager
        (fragmentManager.findFragmentByTag(TransactionBottomFragment.TAG) as? TransactionBottomFragment)?.dismiss()
        fragment.show(activity.supportFragmentManager, TransactionBottomFragment.TAG)
        fragment.setTargetFragment(from, EDIT_TRANSACTION_CODE)
        return queueResult(EDIT_TRANSACTION_CODE)
    }

    /**
     * Unlike the other picker and detail screens, no screen view is sent to analytics here.
     */
    fun goToSelectCurrency(from: Fragment): Observable<Result> {
        val fragment = CurrencyPickerFragment.newInstance()
        fragment.show(activity.supportFragmentManager, fragment.tag)
        fragment.setTargetFragment(from, SELECT_CURRENCY_CODE)
        return queueResult(SELECT_CURRENCY_CODE)
    }

    /**
     * The target fragment may be null here; sendSuccess and sendFailure then send the result to
     * the activity instead.
     */
    fun goToSelectFiatCurrency(from: Fragment?): Observable<Result> {
        val fragment = FiatPickerFragment.newInstance()
        fragment.show(activity.supportFragmentManager, fragment.tag)
        fragment.setTargetFragment(from, SELECT_FIAT_CODE)
        return queueResult(SELECT_FIAT_CODE)
    }

    fun goToWebViewGoogleAmp(url: String) {
        analyticsClient.onScreenShown("WebView")
        val builder = CustomTabsIntent.Builder()

        val customTabsIntent = builder.build()
        val uri: Uri
        if (url.contains("https://")) {
            // TODO : make URL building a bit cleaner
            uri = Uri.parse(activity.getString(R.string.google_amp_url, url.removePrefix("https://")))
        } else {
            uri = Uri.parse(activity.getString(R.string.google_amp_url, url.removePrefix("http://")))
        }

        customTabsIntent.launchUrl(activity, uri)
    }

    /**
     * Opens the url unchanged in a custom tab, without the AMP rewrite done above.
     */
    fun goToWebView(url: String) {
        analyticsClient.onScreenShown("WebView")
        val builder = CustomTabsIntent.Builder()

        val customTabsIntent = builder.build()
        customTabsIntent.launchUrl(activity, Uri.parse(url))
    }

    /**
     * Shown without a target or request code, so no result stream is created for it.
     */
    fun donate() {
        analyticsClient.onScreenShown("Donate")
        val fragment = DonateFragment.newInstance()
        fragment.show(activity.supportFragmentManager, fragment.tag)
    }

    fun shareApp() {

        analyticsClient.onEvent(AnalyticsEvent.shareClicked())

        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_app_link))
        sendIntent.type = "text/plain"
        activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.share_app_title)))
    }

    /**
     * Opens the store page through a market uri; if no activity can handle it, the exception is
     * caught and logged, so the call does nothing visible.
     */
    fun rateApp() {
        val uri = Uri.parse("market://details?id=com.jalnero.wallet")
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: Exception) {
            Log.e(TAG, "Error while market displaying our app", e)
        }
    }

    /**
     * Creates a fresh subject for each navigation and stores it before returning, so a result can
     * be matched to it later.
     */
    private fun queueResult(requestCode: Int): Observable<Result> {
        val subject: PublishSubject<Result> = PublishSubject.create()
        results.put(requestCode, subject)
        return subject
    }

    /**
     * Results for unknown or already finished request codes are ignored, since get returns null
     * for them.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val subject = results.get(requestCode)
        subject?.let {
            subject.onNext(Result(resultCode, data))
            subject.onComplete()
            // Removing the entry means a second result with the same code is dropped until a new
            // navigation queues another subject.
            results.remove(requestCode)
        }
    }

    /**
     * Calls the target fragment's onActivityResult with its request code and RESULT_OK; with no
     * target, the activity receives it instead.
     */
    fun sendSuccess(fragment: Fragment, data: Intent?) {
        if (fragment.targetFragment != null) {
            fragment.targetFragment!!.onActivityResult(fragment.targetRequestCode, Activity.RESULT_OK, data)
        } else {
            activity.onActivityResult(fragment.targetRequestCode, Activity.RESULT_OK, data)
        }
    }

    /**
     * Same routing as sendSuccess but with RESULT_CANCELED, so callers can tell a cancel from a
     * success by resultCode.
     */
    fun sendFailure(fragment: Fragment, data: Intent?) {
        if (fragment.targetFragment != null) {
            fragment.targetFragment!!.onActivityResult(fragment.targetRequestCode, Activity.RESULT_CANCELED, data)
        } else {
            activity.onActivityResult(fragment.targetRequestCode, Activity.RESULT_CANCELED, data)
        }
    }

    /**
     * Carries the Android result code and optional data Intent to subscribers of a navigation
     * stream.
     */
    data class Result(val resultCode: Int, val data: Intent?)
}
